/*
 * Implementations read the catalogue through the given Context and may fail with an IOException
 * while reading.
 */
package daltara.max.apiadapter.data;

import android.content.Context;

import daltara.max.apiadapter.models.PollutantsInfo;

import java.io.IOException;

/**
 * A source of the pollutants catalogue.
 */
public interface PollutantsInfoDataStore {
    Object getX();

    PollutantsInfo getPollutantsInfo(Context context) throws IOException;
}
