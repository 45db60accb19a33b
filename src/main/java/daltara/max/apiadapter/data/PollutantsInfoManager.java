package daltara.max.apiadapter.data;

import android.content.Context;

import daltara.max.apiadapter.data.local.LocalFileEnvistaDataStore;
import daltara.max.apiadapter.data.remote.FirebaseDataStore;
import daltara.max.apiadapter.models.PollutantInfo;
import daltara.max.apiadapter.models.PollutantsInfo;
import daltara.max.apiadapter.utils.LogUtil;

import kotlin.Unit;

/**
 * Holds the pollutants catalogue: first the bundled asset, then, once it has downloaded, the
 * Firebase copy merged over it (the Firebase entries win; the asset fills what they lack).
 * Created on first use, after EnvistaDataManager.init.
 */
public class PollutantsInfoManager {
    private static PollutantsInfoManager instance;

    private volatile PollutantsInfo pollutantsInfo;

    private PollutantsInfoManager(Context context) {
        pollutantsInfo = new LocalFileEnvistaDataStore().getPollutantsInfo(context);
        FirebaseDataStore.INSTANCE.getPollutantsInfo(context, firebasePollutantsInfo -> {
            for (PollutantInfo pollutantInfo : pollutantsInfo.getPollutantsInfo().values()) {
                firebasePollutantsInfo.addPollutantInfo(pollutantInfo);
            }
            pollutantsInfo = firebasePollutantsInfo;
            LogUtil.d("pollutants info from Firebase: " + pollutantsInfo.getPollutantsInfo().keySet());
            return Unit.INSTANCE;
        });
    }

    public static synchronized PollutantsInfoManager getInstance() {
        if (instance == null) {
            instance = new PollutantsInfoManager(EnvistaDataManager.getInstance().getContext());
        }
        return instance;
    }

    public PollutantsInfo getPollutantsInfo() {
        return pollutantsInfo;
    }
}
