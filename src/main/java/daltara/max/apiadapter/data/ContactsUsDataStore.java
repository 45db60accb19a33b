package daltara.max.apiadapter.data;

import daltara.max.apiadapter.models.ContactsUs;

/**
 * A source of the Contact Us list.
 */
public interface ContactsUsDataStore {
    ContactsUs getContactsUsInfo();
}
