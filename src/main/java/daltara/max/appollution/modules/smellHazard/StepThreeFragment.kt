/*
 * Runs the third and last step of a smell hazard report form, editing a shared SmellHazard that
 * arrives serialized under the "SmellHazard" argument key. The step-one, step-two and back buttons
 * copy the description and confirmation from the views into that object and pass it to the other
 * step's fragment as a new argument. Send requires the confirmation box, posts the object with
 * Retrofit on a background coroutine under a 20 second limit, shows a closing dialog and pops back
 * stack entries.
 */
package daltara.max.appollution.modules.smellHazard

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import daltara.max.appollution.R
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

class StepThreeFragment : Fragment() {

    /**
     * This default is always replaced in onCreateView by the argument, and the same instance is
     * then edited by the views and passed on or sent.
     */
    private var smellHazard = SmellHazard()

    private var tvDescription: EditText? = null
    private var btnStepOne: Button? = null
    private var btnStepTwo: Button? = null
    private var cbConfirm: CheckBox? = null
    private var btnBack: Button? = null
    private var btnSend: Button? = null
    private var validate: Boolean = true

    private lateinit var smellHazardJson: SmellHazardJson
    /**
     * 1000 * 20 = 20000 milliseconds, the limit on the POST in sendSmellHazard.
     */
    val loginRequestTimeLimit : Long = 1000*20

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.step_three_fragment, container, false)
        // requireArguments throws if no arguments were set, and the cast throws if the key is
        // absent or holds another type.
        smellHazard = requireArguments().getSerializable("SmellHazard") as SmellHazard

        tvDescription = view.findViewById(R.id.description_smell_tv)
        btnStepOne = view.findViewById(R.id.buttonStepOne)
        cbConfirm = view.findViewById(R.id.cb_confirm)
        btnBack = view.findViewById(R.id.btn_back)
        btnSend = view.findViewById(R.id.btn_send)

        // This must follow the findViewById calls, because it dereferences cbConfirm and
        // tvDescription with !!.
        fillExistSmellHazardObject()
        //On StepOneButton Click
        btnStepOne?.setOnClickListener {
            // Saving the edits first means the text typed here travels inside the next fragment's
            // arguments and comes back on return.
            fillSmellHazardObject()
            moveToStepOne(smellHazard)
        }

        btnStepTwo = view.findViewById(R.id.buttonStepTwo)
        //On StepTwoButton Click
        btnStepTwo?.setOnClickListener {
            fillSmellHazardObject()
            moveToStepTwo(smellHazard)
        }

        //On BackButton click
        btnBack?.setOnClickListener {
            fillSmellHazardObject()
            moveToStepTwo(smellHazard)
        }

        //On SendFormButton click
        btnSend?.setOnClickListener {
            // Without confirmation only a toast is shown and nothing is sent.
            if (!cbConfirm!!.isChecked) {
                Toast.makeText(
                    context,
                    R.string.error_form_confirm,
                    Toast.LENGTH_SHORT
                ).show();
            } else {
                smellHazard.confirmData = cbConfirm!!.isChecked
                // Empty text keeps any earlier description rather than clearing it.
                if (tvDescription!!.text.isNotEmpty()) {
                    smellHazard.description = tvDescription!!.text.toString()
                }
                // This returns at once while the request runs in the background, so the dialog
                // below appears before, and whatever, the server answers.
                sendDataToApi(smellHazard)
                Log.e("BBB", "b:" + smellHazard)

                var mBilder: AlertDialog.Builder = AlertDialog.Builder(context!!)
                mBilder.setMessage(R.string.sh_end_msg)
                mBilder.setPositiveButton(android.R.string.ok) { _, _ -> }
                mBilder.show()

                // Clear the back stack
                val fm = (activity as FragmentActivity).supportFragmentManager
                // For each of these three names, the inner loop walks entries from the top down to
                // index 1 and pops once for every entry whose name differs, so the entry at index
                // 0 is never examined.
                val skippedFragmentList = arrayOf(
                    StepOneFragment.TAG
                    , StepTwoFragment.TAG
                    , tag
                )

                //Clear all fragments in BackStack
                for (skippedFragmentNumber in skippedFragmentList.indices) {
                    val skippedFragment = skippedFragmentList[skippedFragmentNumber]
                    for (i in fm.backStackEntryCount - 1 downTo 1) {
                        val frag = fm.getBackStackEntryAt(i)
                        if (!frag.name.equals(skippedFragment)) {
                            fm.popBackStack()
                        }
                    }

                }
            }
        }
        return view
    }

    private fun fillSmellHazardObject() {

        // Only ever sets true, so unchecking the box does not reset a confirmation saved earlier.
        if (cbConfirm!!.isChecked) {
            smellHazard.confirmData = true
        }
        if (tvDescription!!.text.isNotEmpty()) {
            smellHazard.description = tvDescription!!.text.toString()
        }
    }

    //Read existing values into the views
    private fun fillExistSmellHazardObject() {

        // A null or false value leaves the checkbox in its layout state.
        if (smellHazard.confirmData != null) {
            if (smellHazard.confirmData == true) {
                cbConfirm!!.isChecked= true
            }
        }
        if (smellHazard.description != null) {
            tvDescription!!.setText(smellHazard.description)
        }
    }

    companion object {
        val TAG = "StepThreeFragment"
        /**
         * The instance has no arguments, so the caller must set the "SmellHazard" argument before
         * it is shown, or onCreateView throws.
         */
        fun newInstance(): StepThreeFragment = StepThreeFragment()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

    }


    //Go to StepOneFragment
    private fun moveToStepOne(smellHazard: SmellHazard) {

        val args = Bundle()
        args.putSerializable("SmellHazard", smellHazard)

        val fm = (activity as FragmentActivity).supportFragmentManager
        if (fm.backStackEntryCount > 0) {
            // With flags 0 this pops the entries above the topmost one named after this class and
            // keeps that entry, and pops nothing when no entry has that name.
            fm.popBackStackImmediate(this.javaClass.name, 0)
        }

        val fragment = StepOneFragment.newInstance()
        fragment.setArguments(args)
        val ft: FragmentTransaction = fm.beginTransaction()
        // The fragment is added on top rather than replacing this one, and its back stack entry is
        // named by class name so the pop calls in these methods can find it.
        ft.add(R.id.content_frame, fragment)
        ft.addToBackStack(fragment.javaClass.name)
        ft.commit()
    }


    //go to STEP TWO
    private fun moveToStepTwo(smellHazard: SmellHazard) {

        val args = Bundle()
        args.putSerializable("SmellHazard", smellHazard)

        val fm = (activity as FragmentActivity).supportFragmentManager
        if (fm.backStackEntryCount > 0) {
            // Same back stack handling as in moveToStepOne.
            fm.popBackStackImmediate(this.javaClass.name, 0)
        }

        val fragment = StepTwoFragment.newInstance()
        fragment.setArguments(args)
        val ft: FragmentTransaction = fm.beginTransaction()
        ft.add(R.id.content_frame, fragment)
        ft.addToBackStack(fragment.javaClass.name)
        ft.commit()
    }

    /* Send data on server */
    private fun sendDataToApi(smellHazard: SmellHazard) {
        //Get data from strings
        val authorization = getString(R.string.DB_Source)
        val basicAuth = "Basic <BASIC_AUTH_CREDENTIALS>"

        // Add the interceptor to OkHttpClient
        val builderClient = OkHttpClient.Builder()
        // Every request made by this client gets both headers.
        builderClient.addInterceptor(Interceptor { chain ->
            val request = chain.request().newBuilder()
                .addHeader("Authorization", basicAuth)
                .addHeader("DB_Source", authorization)
                .build()
            chain.proceed(request)
        })

        val client = builderClient.build()

        val retrofit: Retrofit = Retrofit.Builder().baseUrl(getString(R.string.HostName))
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
        // sendSmellHazard reads this lateinit property, so calling it before this assignment
        // throws.
        smellHazardJson = retrofit.create(SmellHazardJson::class.java)
        // A new scope is made for each send.
        CoroutineScope(Dispatchers.IO).launch {
            sendSmellHazard(smellHazard)
        }
    }

    suspend fun sendSmellHazard(smellHazard: SmellHazard) {
        withContext(Dispatchers.IO) {
            var response: Response<Int>? = null
            try{
                // When the limit expires or the request fails, response stays null and the finally
                // block logs nothing.
                withTimeout(loginRequestTimeLimit) {
                    // This only assigns once the call returns, which makes a null response mean a
                    // timeout or failure.
                    response = smellHazardJson.sendSmellHazard(smellHazard)
                }
            }catch(e: TimeoutCancellationException){
                // Timed out; response stays null
            }catch(e: IOException){
                // No server or no connection; response stays null
            }finally{
                response?.let{
                    Log.e("KKK", "Response" + it)
                    // isSuccessful is true for HTTP status codes 200 to 299.
                    if(it.isSuccessful){

                    }
                }
            }
        }
    }

    /**
     * Retrofit appends the path to the HostName base URL, Gson serializes the body, and the reply
     * body is parsed as an Int.
     */
    interface SmellHazardJson {

        @POST("v1/envista/smell/post")
        suspend fun sendSmellHazard(@Body smellHazard: SmellHazard): Response<Int>
    }


}
