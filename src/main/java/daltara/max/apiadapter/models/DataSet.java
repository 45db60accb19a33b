package daltara.max.apiadapter.models;

/**
 * The type DataSetDeserializer is declared for. The data requests answer with a Station or a
 * Region instead, so it carries nothing.
 */
public class DataSet {
}
