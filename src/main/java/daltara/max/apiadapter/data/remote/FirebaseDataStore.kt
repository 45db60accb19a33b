/*
 * Fetches the pollutants info JSON from Firebase Storage into the app's private files directory
 * and maps it to a PollutantsInfo with Gson. Both getPollutantsInfo variants first ask for the
 * download URL of a flavor-specific object. When that lookup fails, they switch to a shared base
 * object and try again. One variant blocks its caller on a CountDownLatch until the listener chain
 * ends and then parses the local file. The other returns at once and passes the parsed result to a
 * callback from inside the listener chain; both write to the same local file name, so a download
 * by one is visible to the other.
 */
package daltara.max.apiadapter.data.remote

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import daltara.max.apiadapter.EnviApi
import daltara.max.apiadapter.data.PollutantsInfoDataStore
import daltara.max.apiadapter.models.PollutantsInfo
import daltara.max.apiadapter.utils.LogUtil
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.concurrent.CountDownLatch

/**
 * Holds no state of its own; every call builds its own storage references, latch and local file
 * handle.
 */
object FirebaseDataStore : PollutantsInfoDataStore {

    override fun getX(): Any? {
        TODO("not implemented")
    }

    /**
     * Blocks until the download has ended, so it must not be called on the main thread, where the
     * download's listeners run. FileReader throws FileNotFoundException, which is an IOException,
     * when no download ever made the local file.
     */
    @Throws(IOException::class)
    override fun getPollutantsInfo(context: Context): PollutantsInfo {

        val pollutantsInfoFile = File(context.filesDir, "pollutants_info_firebase.json")
        // Released once per call on whichever path is taken: after the primary file download
        // completes, after the fallback URL lookup fails, or after the fallback file download
        // completes.
        val downloadEnded = CountDownLatch(1)

        LogUtil.d("Try Download")

        val storageRef = FirebaseStorage.getInstance()
        // A var because the failure listener below swaps it for the fallback reference, and
        // listeners that read it afterwards, log lines included, see whichever reference it holds
        // when they run.
        var gsReference: StorageReference = storageRef.reference.child("${EnviApi.getFlavor()}/pollutants_info.json")

        var downloadUrlTask = gsReference.downloadUrl;
        downloadUrlTask
            .addOnFailureListener() {
                LogUtil.e("Download URL OnFailure: ${gsReference.path} -- ${it.toString()}")

                // Fall back to the shared base file
                gsReference = storageRef.reference.child("baseFiles/pollutants_info.json")

                // If the fallback URL lookup also fails, the latch is still released, so await
                // returns and the read below either throws or picks up a copy left by an earlier
                // call.
                gsReference
                    .downloadUrl
                    .addOnFailureListener { downloadEnded.countDown() }
                    .addOnSuccessListener(
                        OnSuccessListener<Uri> {
                            val fileDownloadTask = gsReference.getFile(pollutantsInfoFile)

                            fileDownloadTask
                                .addOnProgressListener {
                                    val progress =
                                        100.0 * it.bytesTransferred / it.totalByteCount
                                }
                                .addOnFailureListener(
                                    OnFailureListener {
                                        LogUtil.e("Download ${gsReference.path} OnFailure ${it.message}")
                                    }
                                )
                                .addOnCompleteListener(OnCompleteListener<FileDownloadTask.TaskSnapshot> {
                                    LogUtil.e("Download ${gsReference.path} OnComplete isSuccessful: ${it.isSuccessful}")
                                    // Counting down on completion rather than on success means a
                                    // failed download still releases the waiting thread instead of
                                    // leaving it blocked forever.
                                    downloadEnded.countDown()
                                })
                        })
            }
            .addOnSuccessListener(OnSuccessListener<Uri> {
                LogUtil.e("Download URL OnSuccess: ${gsReference.path} -- $it")

                val fileDownloadTask = gsReference.getFile(pollutantsInfoFile)

                fileDownloadTask
                    .addOnProgressListener {
                        val progress = 100.0 * it.bytesTransferred / it.totalByteCount
                    }
                    .addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(e: Exception) {
                            LogUtil.e("Download file OnFailure ${e.message}")
                        }
                    })
                    .addOnCompleteListener(OnCompleteListener<FileDownloadTask.TaskSnapshot> {
                        LogUtil.e("Download file OnComplete isSuccessful: ${it.isSuccessful}")
                        downloadEnded.countDown()
                    })
            })
            .addOnCompleteListener(OnCompleteListener<Uri> {
                LogUtil.e("Download URL OnComplete isSuccessful: ${it.isSuccessful} -- ${gsReference.path} -- ${it.exception}");
                if (!it.isSuccessful) {
                    downloadUrlTask = gsReference.downloadUrl
                }
            });

        // Returns after any of the release points above; the download's outcome is not checked
        // here, so parsing runs on whatever the local file holds at that moment.
        downloadEnded.await()
        val type = object : TypeToken<PollutantsInfo>() {}.type
        // use closes the reader even if parsing throws; malformed JSON escapes as an unchecked
        // Gson exception rather than as the declared IOException.
        val pi = FileReader(pollutantsInfoFile).use { fr ->
            val je = JsonParser().parse(fr)
            fr.read()
            Gson().fromJson(je, type) as PollutantsInfo
        }

        return pi
    }


    /**
     * Returns as soon as the URL lookup is started. callback is invoked at most once, and only
     * when a file download succeeds; if both URL lookups fail or the download fails, it is never
     * called and the caller gets no signal.
     */
    fun getPollutantsInfo(context: Context, callback: (PollutantsInfo) -> Unit) {

        val pollutantsInfoFile = File(context.filesDir, "pollutants_info_firebase.json")

        // The target file is created empty when missing, and an existing file is left as it is
        // until the download writes to it.
        if (!pollutantsInfoFile.exists()) {
            pollutantsInfoFile.createNewFile()
        }

        LogUtil.e("FirebaseStorage.getInstance() Download")

        val storageRef = FirebaseStorage.getInstance()
        var gsReference: StorageReference = storageRef.reference.child("${EnviApi.getFlavor()}/pollutants_info.json")

        val downloadTask = gsReference.downloadUrl

        downloadTask.addOnFailureListener {
            LogUtil.e("Download URL OnFailure: ${gsReference.path} -- ${it.toString()}")

            // Fall back to the shared base file
            gsReference = storageRef.reference.child("baseFiles/pollutants_info.json")

            gsReference.downloadUrl
                .addOnSuccessListener(OnSuccessListener<Uri?> {
                    LogUtil.e("Download file started: ${gsReference.path}")

                    val fileDownloadTask = gsReference.getFile(pollutantsInfoFile)

                    fileDownloadTask
                        .addOnProgressListener { taskSnapshot ->
                            val progress =
                                100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount
                            // progress is a percentage as a Double, for example 512 of 2048 bytes
                            // gives 100.0 * 512 / 2048 = 25.0; the 100.0 literal makes the
                            // arithmetic floating point, so the division cannot truncate to 0.
                            LogUtil.e("Download ${gsReference.path} -- $progress %")
                        }
                        .addOnFailureListener(OnFailureListener { e ->
                            LogUtil.e("Download ${gsReference.path} OnFailure ${e.message}")
                        })
                        .addOnSuccessListener(OnSuccessListener<FileDownloadTask.TaskSnapshot> {
                            LogUtil.e("Download ${gsReference.path} OnSuccess")
                        })
                        .addOnCompleteListener(OnCompleteListener<FileDownloadTask.TaskSnapshot> { task ->
                            LogUtil.e("Download ${gsReference.path} OnComplete isSuccessful: ${task.isSuccessful}")
                            // The file is parsed only on success and inside the listener, so it
                            // runs on the thread that delivers listeners; parse errors thrown here
                            // are not caught by this method.
                            if (task.isSuccessful) {
                                LogUtil.e("Download ${gsReference.path} OnComplete : ${task.result}")
                                val type = object : TypeToken<PollutantsInfo>() {}.type

                                // The reader is closed by use before Gson maps the tree, which is
                                // safe because the JsonElement is already fully in memory.
                                val je = FileReader(pollutantsInfoFile).use { JsonParser().parse(it) }
                                val pi = Gson().fromJson(je, type) as PollutantsInfo

                                callback.invoke(pi)
                            }
                        })
                })
        }
            .addOnSuccessListener(OnSuccessListener<Uri?> {

                LogUtil.e("Download URL OnSuccess: ${gsReference.path} -- $it")

                LogUtil.e("Download file started: ${gsReference.path}")


                val fileDownloadTask = gsReference.getFile(pollutantsInfoFile)

                fileDownloadTask
                    .addOnProgressListener { taskSnapshot ->
                        val progress = 100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount
                        LogUtil.e("Download ${gsReference.path} -- $progress %")
                    }
                    .addOnFailureListener(OnFailureListener { e ->
                        LogUtil.e("Download ${gsReference.path} OnFailure ${e.message}")
                    })
                    .addOnSuccessListener(OnSuccessListener<FileDownloadTask.TaskSnapshot> {
                        LogUtil.e("Download ${gsReference.path} OnSuccess")
                    })
                    .addOnCompleteListener(OnCompleteListener<FileDownloadTask.TaskSnapshot> { task ->
                        LogUtil.e("Download ${gsReference.path} OnComplete isSuccessful: ${task.isSuccessful}")
                        // Same handling as the fallback branch: the callback receives a result
                        // only when this primary download succeeds.
                        if (task.isSuccessful) {
                            LogUtil.e("Download ${gsReference.path} OnComplete : ${task.result}")
                            val type = object : TypeToken<PollutantsInfo>() {}.type

                            val je = FileReader(pollutantsInfoFile).use { JsonParser().parse(it) }
                            val pi = Gson().fromJson(je, type) as PollutantsInfo

                            callback.invoke(pi)
                        }
                    })
            })
            .addOnCompleteListener(OnCompleteListener<Uri?> {
                // Logs only; the lookup's outcome is acted on by the failure and success listeners
                // registered above.
                LogUtil.e("Download URL OnComplete isSuccessful: ${it.isSuccessful} -- ${gsReference.path} -- ${it.exception}")
            })



    }
}
