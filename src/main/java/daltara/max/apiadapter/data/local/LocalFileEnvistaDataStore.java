/*
 * Stores and loads app data as JSON through Gson. Regions are written to and read from the
 * internal file regions.json, found through the context held by EnvistaDataManager. getRegions
 * returns the stored copy as an RxJava Observable that emits nothing when there is no usable data.
 * Pollutant and contact details are parsed from bundled asset JSON, and pollutant details can also
 * be written to a separate internal file. The regions file is the shared state: getRegions reads
 * what saveRegionsToFile writes.
 */
package daltara.max.apiadapter.data.local;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import daltara.max.apiadapter.data.ContactsUsDataStore;
import daltara.max.apiadapter.data.EnvistaDataManager;
import daltara.max.apiadapter.data.EnvistaDataStore;
import daltara.max.apiadapter.models.ContactsUs;
import daltara.max.apiadapter.models.PollutantsInfo;
import daltara.max.apiadapter.models.Regions;
import daltara.max.apiadapter.utils.FileUtils;
import daltara.max.apiadapter.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;

import rx.Observable;
import rx.functions.Action1;

public class LocalFileEnvistaDataStore   implements EnvistaDataStore, ContactsUsDataStore {

    public LocalFileEnvistaDataStore() {
    }

    @Override
    public Observable<Regions> getRegions() {
        LogUtil.e("Try Load from " + "LocalFileEnvistaDataStore");
        Regions regions=new Regions();
        regions.source = this.getClass().getSimpleName();
        Gson gson = new Gson();

        File regionsFile= EnvistaDataManager.getInstance().getContext().getFileStreamPath("regions.json");
        try {
            // A missing file is created empty and nothing is parsed, so a call before any save
            // goes straight to the emptiness check with the new Regions object.
            if (!regionsFile.exists()){
                regionsFile.createNewFile();
            }else{
                BufferedReader br = new BufferedReader(new FileReader(regionsFile));

                // Gson returns null for an empty file, so the next line throws a
                // NullPointerException, which the generic catch below turns into an empty
                // Observable.
                regions = gson.fromJson(br, Regions.class);
                regions.source = this.getClass().getSimpleName();
                br.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(e.toString());
            return Observable.empty();
        }catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e.toString());
            return Observable.empty();
        }
        // Emitting nothing instead of an error lets the subscriber choose what to fall back to.
        if(regions==null || regions.getRegions()==null || regions.getRegions().size()==0)
            return Observable.empty();
        else
            return Observable.just(regions).doOnNext(new Action1<Regions>() {
                @Override
                public void call(Regions regions) {
                    LogUtil.e(regions.source + " received");
                }
            });
    }

    /**
     * Serializes the whole Regions object and overwrites regions.json. Returns true only when the
     * write and close finish without an IOException.
     */
    public Boolean saveRegionsToFile(Regions regions){
        boolean isSaved=false;
        Gson gson = new Gson();
        String jsonRegions = gson.toJson(regions);
        File regionsFile= EnvistaDataManager.getInstance().getContext().getFileStreamPath("regions.json");
        try {
            if (!regionsFile.exists()){
                regionsFile.createNewFile();
            }
                FileOutputStream fos = new FileOutputStream(regionsFile);

                fos.write(jsonRegions.getBytes());

                fos.close();

            isSaved=true;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(e.toString());
        }
        return isSaved;
    }

    public PollutantsInfo getPollutantsInfo(Context context) {
        LogUtil.e("start");
        // Missing or empty asset text is replaced by an empty JSON object, so Gson returns a
        // PollutantsInfo with default fields rather than null.
        String pollutantsInfoString= FileUtils.getAssetJsonData(context, "pollutants_info");
        if (pollutantsInfoString == null || pollutantsInfoString.isEmpty()) {
            pollutantsInfoString= "{ }";
        }
        Type type = new TypeToken<PollutantsInfo>() {}.getType();
        Gson gson = new Gson();
        PollutantsInfo pollutantsInfoResult = gson.fromJson(pollutantsInfoString, type);
        LogUtil.e("finish");
        return pollutantsInfoResult;
    }

    /**
     * Writes the JSON to the internal file pollutants_info_test_save through the manager's
     * context. Returns false on an IOException and logs the result together with the full JSON.
     */
    public boolean savePollutantsInfo(Context context,PollutantsInfo pollutantsInfo) {
        LogUtil.e("start");
        boolean isSaved=false;
        Gson gson = new Gson();
        String jsonPollutantsInfo = gson.toJson(pollutantsInfo);
        File fout= EnvistaDataManager.getInstance().getContext().getFileStreamPath("pollutants_info_test_save");
        try {
            if (!fout.exists()){
                fout.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(fout);

            fos.write(jsonPollutantsInfo.getBytes());

            fos.close();
            isSaved=true;
            LogUtil.e("finish");
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e( e.toString());
        }
        LogUtil.e(String.format(" saved: %s : %s ",isSaved,jsonPollutantsInfo));
        return isSaved;
    }

    @Override
    public ContactsUs getContactsUsInfo() {
        // Same fallback as getPollutantsInfo, but the asset is read through EnvistaDataManager's
        // context, so the manager must already hold one.
        String contactsInfoString= FileUtils.getAssetJsonData(EnvistaDataManager.getInstance().getContext(), "contacts_us");
        if (contactsInfoString == null || contactsInfoString.isEmpty()) {
            contactsInfoString= "{ }";
        }
        Type type = new TypeToken<ContactsUs>() {}.getType();
        Gson gson = new Gson();
        ContactsUs contactsInfoResult = gson.fromJson(contactsInfoString, type);

        return contactsInfoResult;
    }
}
