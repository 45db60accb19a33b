/*
 * Holds the list of advisory items returned by the advisory API and fetches it through Retrofit.
 * Each of the three static fetchers enqueues an asynchronous call and reports through
 * AdvisoryReceivedListener. The listener gets the response body, or a new empty Advisory when the
 * body is null, the status is not successful or the call fails, so receivers never see null. The
 * inner AdvisoryItem maps one advisory record and builds display text from its code, level,
 * pollutant, dates and country, reformatting the timestamps for the advisory list.
 */
package daltara.max.apiadapter.models;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import daltara.max.apiadapter.network.ApiClient;
import daltara.max.apiadapter.utils.DateUtils;
import daltara.max.apiadapter.utils.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Advisory {
    /**
     * Starts as an empty list, so the Advisory built for a failed request has no items. Gson
     * replaces the list when the JSON contains the key.
     */
    @SerializedName("Advisory")
    private List<AdvisoryItem> advisoryItemList = new ArrayList<>();

    @Override
    public String toString() {
        return "Advisory{" +
                "advisoryItemList=" + advisoryItemList +
                '}';
    }

    public List<AdvisoryItem> getAdvisoryItemList() {
        return advisoryItemList;
    }

    public void setAdvisoryItemList(List<AdvisoryItem> advisoryItemList) {
        this.advisoryItemList = advisoryItemList;
    }

    /**
     * Asks for the advisories of one region id. The request runs off the calling thread, and the
     * listener is called once, from Retrofit's callback, which on Android arrives on the main
     * thread.
     */
    public static void getAdvisory(  String regionId, final AdvisoryReceivedListener advisoryReceivedListener) {

        Call<Advisory> call = ApiClient.getApi().getAdvisory(regionId);
        call.enqueue(new Callback<Advisory>() {
            @Override
            public void onResponse(Call<Advisory> call, Response<Advisory> response) {
                if (response.isSuccessful()) {
                    // A successful response can still have no body, for example a 204. It is
                    // handled like a failure, so the listener still gets a non-null Advisory.
                    if (response.body() != null){

                        Advisory advisory = response.body();

                        Log.d("pttt", "make advisory call = " + call.request().url() + ", advisory = " + advisory.toString());

                        advisoryReceivedListener.onAdvisoryReceivedListener(advisory);
                    }else {
                        advisoryReceivedListener.onAdvisoryReceivedListener( new Advisory());
                    }
                } else {
                    LogUtil.e("getAdvisory NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message() + " " + response.errorBody());
                    advisoryReceivedListener.onAdvisoryReceivedListener( new Advisory());
                }
            }

            @Override
            public void onFailure(Call<Advisory> call, Throwable t) {
                LogUtil.e("getAdvisory " + t.getMessage() + " " + call.request().url() + " " + t.toString());
                t.printStackTrace();
                advisoryReceivedListener.onAdvisoryReceivedListener( new Advisory());
            }
        });

    }

    /**
     * Asks for advisories active at the given moment. The date is sent as text that DateUtils
     * formats with the pattern yyyy/MM/dd'T'HH:mm.
     */
    public static void getAdvisoryActiveByDate(Date date, final AdvisoryReceivedListener advisoryReceivedListener) {

        // Built only for the log line below. The request itself uses the DateUtils string.
        DateParts dateParts = new DateParts(date);

        Log.d("pttt", "in getAdvisoryActiveByDate - > date = " + date.toString());
        Log.d("pttt", "in getAdvisoryActiveByDate - > dateParts = " + dateParts);

        Call<Advisory> call = ApiClient.getApi().getAdvisoryActiveByDate(DateUtils.dateToString(date, "yyyy/MM/dd'T'HH:mm"));
        call.enqueue(new Callback<Advisory>() {
            @Override
            public void onResponse(Call<Advisory> call, Response<Advisory> response) {
                Log.d("pttt", "getAdvisoryActiveByDate -> onResponse -> response.body() = " + String.valueOf(response.body()));
                Log.d("pttt", "getAdvisoryActiveByDate -> onResponse -> call = " + call.request().toString());
                if (response.isSuccessful()) {
                    if (response.body() != null){
                        Advisory advisory = response.body();
                        Log.d("pttt", "getAdvisoryActiveByDate -> onResponse -> advisory.toString() = " + advisory.toString());
                        advisoryReceivedListener.onAdvisoryReceivedListener(advisory);
                    }else {
                        advisoryReceivedListener.onAdvisoryReceivedListener( new Advisory());
                    }
                } else {
                    LogUtil.e("getAdvisoryActiveByDate NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message() + " " + response.errorBody());
                    advisoryReceivedListener.onAdvisoryReceivedListener( new Advisory());
                }
            }

            @Override
            public void onFailure(Call<Advisory> call, Throwable t) {
                LogUtil.e("getAdvisoryActiveByDate " + t.getMessage() + " " + call.request().url() + " " + t.toString());
                t.printStackTrace();
                advisoryReceivedListener.onAdvisoryReceivedListener( new Advisory());
            }
        });

    }

    /**
     * Same response handling as getAdvisory, for the endpoint that takes no region id.
     */
    public static void getAdvisoryWithoutIndex(  final AdvisoryReceivedListener advisoryReceivedListener) {

        Call<Advisory> call = ApiClient.getApi().getAdvisoryWithoutIndex();
        call.enqueue(new Callback<Advisory>() {
            @Override
            public void onResponse(Call<Advisory> call, Response<Advisory> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null){

                        Advisory advisory = response.body();

                        advisoryReceivedListener.onAdvisoryReceivedListener(advisory);
                    }else {
                        advisoryReceivedListener.onAdvisoryReceivedListener( new Advisory());
                    }
                } else {
                    LogUtil.e("getAdvisoryWithoutIndex NotSuccessful " + call.request().url() + " " + response.code() + "-" + response.message() + " " + response.errorBody());
                    advisoryReceivedListener.onAdvisoryReceivedListener( new Advisory());
                }
            }

            @Override
            public void onFailure(Call<Advisory> call, Throwable t) {
                LogUtil.e("getAdvisoryWithoutIndex " + t.getMessage() + " " + call.request().url() + " " + t.toString());
                t.printStackTrace();
                advisoryReceivedListener.onAdvisoryReceivedListener( new Advisory());
            }
        });

    }

    /**
     * Receives the fetch result. Implementations can count on a non-null Advisory, whose item list
     * may be empty.
     */
    public interface AdvisoryReceivedListener {
        void onAdvisoryReceivedListener(Advisory advisory);

    }

    /**
     * Represents <code>AdvisoryItem</code> data.
     */
    public class AdvisoryItem {

        /**
         * Advisory
         */
        public static final int CODE_TYPE_Advisory = 1;
        /**
         * Special note
         */
        public static final int CODE_TYPE_SpecialNote = 2;
        /**
         * News
         */
        public static final int CODE_TYPE_News = 3;

        /**
         * Chooses the text built by getShowComments. The values 1, 2 and 3 match the constants
         * above, 4 is handled like news, and any other value gives an empty string.
         */
        @SerializedName("AdvisoryCode")
        private int code;
        /**
         * Start and end are kept as raw API strings and are reformatted only when display text is
         * built.
         */
        @SerializedName("StartDate")
        private String dateStart;
        @SerializedName("EndDate")
        private String dateEnd;
        @SerializedName("AdvisoryPollutant")
        private String pollutantName;
        @SerializedName("AdvisoryLevel")
        private String levelName;
        @SerializedName("Country")
        private String country;
        @SerializedName("Comments")
        private String comments;
        @SerializedName("AdvisoryId")
        private int id;
        @SerializedName("Title")
        private String title;
        /**
         * Unlike the other keys, this serialized name starts with a lowercase letter, and Gson
         * matches keys by exact case. This value, not pollutantName, is what the display text
         * shows.
         */
        @SerializedName("pollutantId")
        private String pollutantId;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getDateStart() {
            return dateStart;
        }

        public void setDateStart(String dateStart) {
            this.dateStart = dateStart;
        }

        public String getDateEnd() {
            return dateEnd;
        }

        public void setDateEnd(String dateEnd) {
            this.dateEnd = dateEnd;
        }

        public String getPollutantName() {
            return pollutantName;
        }

        public void setPollutantName(String pollutantName) {
            this.pollutantName = pollutantName;
        }

        public String getLevelName() {
            return levelName;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        /**
         * Returns the built display text, not the stored comments field. The raw value is used
         * only inside getShowComments and toString.
         */
        public String getComments() {
            return getShowComments();
        }

        public void setComments(String comments) {
            this.comments = comments;
        }
        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Present comments for view.
         *
         * @return Present comments for view.
         */
        public String getShowComments() {

            // For example, code 1 with level Moderate, pollutant id O3 and country C gives "An Air
            // Quality Advisory for Moderate O3 levels is in effect from <start> to <end> for the
            // hashed counties: C".
            switch (this.code) {
                case CODE_TYPE_Advisory: {

                    // A date that fails to parse is shown as it came.
                    String startDate = getTimeFormatToShowInAdvisoryMessage(getDateStart());
                    String endDate = getTimeFormatToShowInAdvisoryMessage(getDateEnd());

                    Log.d("pttt", "startDate = " + startDate + ", endDate = " + endDate);

                    return "An Air Quality Advisory for " + getLevelName() + " " + getPollutantId() + " levels is in effect from " + startDate + " to " + endDate + " for the hashed counties: " + getCountry();
                }

                // Short form, with no dates or counties.
                case CODE_TYPE_SpecialNote:
                    return "An Air Quality Advisory for " + getLevelName() + " " + getPollutantId();
                case CODE_TYPE_News:
                case 4: {
                    // News text is shown only when the title is empty or missing and comments are
                    // present. HTML is stripped and blank-line pairs are removed. Otherwise the
                    // result is empty.
                    if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(comments)) {
                        return Html.fromHtml(comments).toString().replace("\n\n", "");
                    }
                    break;
                }

            }
            // Reached by news items that fail the title check and by any unknown code.
            return "";
        }

        //this function used in AdvisoryItem object for showing desired format of time in advisory list
        public String getTimeFormatToShowInAdvisoryMessage(String time){

            // Z reads an RFC 822 offset such as +0200. The parsed instant is printed in the
            // device's default time zone, so the time shown is local time, not the offset sent by
            // the API.
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String outputString = time;
            try {
                // parse reads from the start of the string and ignores any text after a complete
                // match.
                outputString = output.format(input.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return outputString;

        }

        /**
         * Raw title. A non-empty title stops getShowComments from showing news text.
         */
        public String getTitleAdvisory() {
            return this.title;
        }

        public String getPollutantId() {
            return pollutantId;
        }

        public void setPollutantId(String pollutantId) {
            this.pollutantId = pollutantId;
        }

        /**
         * Prints the raw comments field, unlike getComments.
         */
        @Override
        public String toString() {
            return "AdvisoryItem{" +
                    "title='" + title + '\'' +
                    ", id=" + id +
                    ", code=" + code +
                    ", dateStart=" + dateStart +
                    ", dateEnd=" + dateEnd +
                    ", pollutantName='" + pollutantName + '\'' +
                    ", levelName='" + levelName + '\'' +
                    ", country='" + country + '\'' +
                    ", comments='" + comments + '\'' +
                    ", pollutantId='" + pollutantId + '\'' +
                    '}';
        }
    }
}
