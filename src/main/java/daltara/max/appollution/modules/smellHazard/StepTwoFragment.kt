/*
 * Step two of the smell report reads the SmellHazard from its arguments, refills the views with
 * answers given before and builds its own Retrofit client with the header interceptor. One IO
 * coroutine then loads the cities, the streets of an already chosen city and the three spinner
 * lists one after another; results reach the spinners on the UI thread. Each response list is
 * paired with a display array whose positions match the spinner's, so a selected position maps
 * back to a server id. Picking a city fetches its streets, and the next button copies every view
 * into the SmellHazard and adds step three on top.
 */
package daltara.max.appollution.modules.smellHazard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.Fragment
import daltara.max.appollution.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Step two of the smell report: where (city and street from the server's lists, house, floor), when
 * and how long, and what the smell is like (strength, character and health impact from the server's
 * lists in the device's language).
 */
class StepTwoFragment : Fragment() {
    /**
     * 20,000 ms, that is 20 seconds, for the strength request.
     */
    val loginRequestTimeLimit: Long = 1000 * 20

    lateinit var valuesSmell: ValuesSmellApi
    lateinit var citySmell: CitySmellApi
    var smellHazard: SmellHazard? = null

    /**
     * Null until a response arrives; the click handlers and fill functions below dereference them
     * with !!, so they must not run before the load.
     */
    var citySmellResponse: List<CityList>? = null
    /**
     * Display arrays start empty and grow by append, which copies into a new array each time.
     */
    var cityList: Array<String> = arrayOf()
    var streetSmellResponse: List<StreetList>? = null
    var streetList: Array<String> = arrayOf()
    var strengthOfSmellResponse: List<ValuesList>? = null
    var strengthOfSmellList: Array<String> = arrayOf()
    var charctherOfSmellResponse: List<ValuesList>? = null
    var charctherOfSmellList: Array<String> = arrayOf()
    var healthImpactResponse: List<ValuesList>? = null
    var healthImpactList: Array<String> = arrayOf()

    var tvCity: AutoCompleteTextView? = null
    var tvAddress: AutoCompleteTextView? = null
    var btnBeggingSmell: Button? = null
    private var etHouseNumber: EditText? = null
    private var etFloor: EditText? = null
    private var etDuration: EditText? = null
    private var etCharacterDetails: EditText? = null
    private var etHealthImpactDetails: EditText? = null
    private var spStrength: Spinner? = null
    private var spCharacter: Spinner? = null
    private var spHealthImpact: Spinner? = null

    companion object {
        @JvmStatic
        val TAG: String = StepTwoFragment::class.java.simpleName

        fun newInstance() = StepTwoFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.step_two_fragment, container, false)
        // requireArguments throws when the fragment was added without arguments, and the cast
        // throws when no SmellHazard is stored under that key.
        smellHazard = requireArguments().getSerializable("SmellHazard") as SmellHazard
        tvCity = view.findViewById(R.id.tv_city)
        tvAddress = view.findViewById(R.id.tv_address)
        etHouseNumber = view.findViewById(R.id.et_house_number)
        etFloor = view.findViewById(R.id.et_floor)
        btnBeggingSmell = view.findViewById(R.id.btn_begging_smell)
        etDuration = view.findViewById(R.id.et_duration)
        spStrength = view.findViewById(R.id.sp_strength)
        spCharacter = view.findViewById(R.id.sp_character)
        etCharacterDetails = view.findViewById(R.id.et_character_details)
        spHealthImpact = view.findViewById(R.id.sp_health_impact)
        etHealthImpactDetails = view.findViewById(R.id.et_health_impact_details)

        // Values given before (back from step three) are shown again.
        smellHazard!!.let {
            tvCity!!.setText(it.cityName)
            tvAddress!!.setText(it.streetName)
            etHouseNumber!!.setText(it.houseNumber)
            etFloor!!.setText(it.floorSmell)
            btnBeggingSmell!!.text = it.beginningSmell
            etDuration!!.setText(it.smellDurationInHours)
            etCharacterDetails!!.setText(it.characterSmellDetails)
            etHealthImpactDetails!!.setText(it.healthImpactDetails)
        }
        btnBeggingSmell!!.setOnClickListener(StepTwoFragmentOnCreateClickListener(this))
        tvCity!!.setOnItemClickListener { parent, _, position, _ ->
            val city = citySmellResponse!!.first { it.name == parent.getItemAtPosition(position) }
            smellHazard!!.cityCode = city.code
            // The old street code belongs to the previous city, so it is dropped and the street
            // box cleared.
            smellHazard!!.streetCode = null
            tvAddress!!.setText("")
            // The street request starts on an IO thread with the code just chosen.
            CoroutineScope(Dispatchers.IO).launch { getStreetList(city.code!!) }
        }
        tvAddress!!.setOnItemClickListener { parent, _, position, _ ->
            smellHazard!!.streetCode = streetSmellResponse!!.first { it.name == parent.getItemAtPosition(position) }.code
        }
        view.findViewById<Button>(R.id.passStep2Button).setOnClickListener { moveToStepThree() }

        // Same headers and host as the shared client; both APIs are created before the coroutine
        // below starts, since the lateinit properties would throw if read unset.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(HeadersInterceptor(getString(R.string.authHeader), getString(R.string.DB_Source)))
            .build()
        val retrofit = Retrofit.Builder().baseUrl(getString(R.string.HostName))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build()
        valuesSmell = retrofit.create(ValuesSmellApi::class.java)
        citySmell = retrofit.create(CitySmellApi::class.java)
        // The device language code, such as "en", is sent with each list request so the choices
        // come back in that language.
        val language = Locale.getDefault().language
        CoroutineScope(Dispatchers.IO).launch {
            loadCityList()
            // Only when a city was chosen before, as when coming back from step three.
            smellHazard!!.cityCode?.let { getStreetList(it) }
            // A non-timeout failure thrown from the strength request ends this coroutine, so the
            // character and health lists are then not loaded.
            getStrengthOfSmellList(language, spStrength!!)
            CharacterOfSmellRequest(this@StepTwoFragment, language, spCharacter!!).load()
            loadHealthImpacts(language, spHealthImpact!!)
        }
        return view
    }

    /**
     * Each way out of the request fills the spinner through the same runnable on the UI thread.
     */
    private suspend fun getStrengthOfSmellList(language: String, spinner: Spinner) {
        val response = Ref.ObjectRef<Response<List<ValuesList>?>?>()
        try {
            // On timeout withTimeout cancels the request and response.element stays null, so the
            // spinner is not filled; this catch does not rethrow, so the loads after it go on.
            withTimeout(loginRequestTimeLimit) { getStrengthOfSmellListRequest(language, response) }
            if (response.element?.isSuccessful == true) {
                requireActivity().runOnUiThread(StepTwoFragmentGetStrengthOfSmellListRunnable(this, response, spinner))
            }
        } catch (e: TimeoutCancellationException) {
            if (response.element?.isSuccessful == true) {
                requireActivity().runOnUiThread(StepTwoFragmentGetStrengthOfSmellListRunnable(this, response, spinner))
            }
        } catch (e: Throwable) {
            if (response.element?.isSuccessful == true) {
                requireActivity().runOnUiThread(StepTwoFragmentGetStrengthOfSmellListRunnable(this, response, spinner))
            }
            // Rethrown so the launching coroutine sees the failure.
            throw e
        }
    }

    suspend fun fetchStrengthOfSmellList(language: String): Response<List<ValuesList>?> =
        valuesSmell.getStrengthOfSmellListObject(language)

    fun append(arr: Array<String>, element: String): Array<String> = arr.append(element)

    /**
     * indexOfFirst gives -1 when no id matches, so nothing is preselected; for example ids [3, 5,
     * 7] with strengthOfSmell 5 select position 1.
     */
    fun fillStrengthOfSmellSpinner(spinner: Spinner) =
        fillSpinner(spinner, strengthOfSmellList, strengthOfSmellResponse!!.indexOfFirst { it.id == smellHazard!!.strengthOfSmell })

    fun fillCharacterOfSmellSpinner(spinner: Spinner) =
        fillSpinner(spinner, charctherOfSmellList, charctherOfSmellResponse!!.indexOfFirst { it.id == smellHazard!!.characterSmell })

    fun fillHealthImpactSpinner(spinner: Spinner) =
        fillSpinner(spinner, healthImpactList, healthImpactResponse!!.indexOfFirst { it.id == smellHazard!!.healthImpact })

    /**
     * Shows the list in the spinner with the choice made before (if any) selected.
     */
    private fun fillSpinner(spinner: Spinner, list: Array<String>, selected: Int) {
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, list)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        // A negative index leaves the spinner on its default first item.
        if (selected >= 0) spinner.setSelection(selected)
    }

    private fun moveToStepThree() {
        val hazard = smellHazard!!
        hazard.cityName = tvCity!!.text.toString()
        hazard.streetName = tvAddress!!.text.toString()
        hazard.houseNumber = etHouseNumber!!.text.toString()
        hazard.floorSmell = etFloor!!.text.toString()
        // The picker writes the moment on the button; it stays empty until one is accepted.
        if (btnBeggingSmell!!.text.isNotEmpty()) hazard.beginningSmell = btnBeggingSmell!!.text.toString()
        hazard.smellDurationInHours = etDuration!!.text.toString()
        // getOrNull returns null for -1, the position of an empty spinner, and ?. gives null when
        // the list was never loaded, so strengthOfSmell becomes null.
        hazard.strengthOfSmell = strengthOfSmellResponse?.getOrNull(spStrength!!.selectedItemPosition)?.id
        hazard.characterSmellIndex = spCharacter!!.selectedItemPosition
        hazard.characterSmell = charctherOfSmellResponse?.getOrNull(hazard.characterSmellIndex)?.id
        hazard.characterSmellDetails = etCharacterDetails!!.text.toString()
        // Unlike strength and character, healthImpact is left as it was when no entry matches.
        healthImpactResponse?.getOrNull(spHealthImpact!!.selectedItemPosition)?.let { hazard.healthImpact = it.id }
        hazard.healthImpactDetails = etHealthImpactDetails!!.text.toString()
        val args = Bundle()
        args.putSerializable("SmellHazard", hazard)
        val fragmentManager = requireActivity().supportFragmentManager
        // If this page's entry is on the back stack, pages above it are popped so step three is
        // not added twice.
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStackImmediate(javaClass.name, 0)
        }
        val fragment = StepThreeFragment.newInstance()
        fragment.arguments = args
        // add keeps this page under step three, so back returns to it.
        fragmentManager.beginTransaction().add(R.id.content_frame, fragment).addToBackStack(fragment.javaClass.name).commit()
    }
}

/**
 * Returns a new array one longer with element last; the receiver is not changed, so callers must
 * keep the result.
 */
fun Array<String>.append(element: String): Array<String> = this + element
