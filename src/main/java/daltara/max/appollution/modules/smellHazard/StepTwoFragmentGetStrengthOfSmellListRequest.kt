/*
 * Puts the strength-of-smell response fetched through valuesSmell for the given language into the
 * caller's shared holder.
 */
package daltara.max.appollution.modules.smellHazard

import kotlin.jvm.internal.Ref
import retrofit2.Response

/**
 * request the rest Api
 */
suspend fun StepTwoFragment.getStrengthOfSmellListRequest(language: String, response: Ref.ObjectRef<Response<List<ValuesList>?>?>) {
    response.element = valuesSmell.getStrengthOfSmellListObject(language)
}
