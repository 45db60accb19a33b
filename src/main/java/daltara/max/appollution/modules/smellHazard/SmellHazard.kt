package daltara.max.appollution.modules.smellHazard

import java.io.Serializable

/**
 * Array fields make the generated equals and hashCode compare those arrays by reference, so two
 * hazards with equal contents can be unequal. Java serialization fails when a non-null response
 * list holds an element that is not Serializable.
 */
data class SmellHazard(
    var FirstName: String? = null,
    var LastName: String? = null,
    var Phone: String? = null,
    var Mail: String? = null,
    var StrengthOfSmell: Int? = null,
    var CharacterSmell: Int? = null,
    var CharacterSmellDetails:String? = null,
    var FloorSmell : String?= null,
    var HealthImpact : Int? = null,
    var HealthImpactDetails: String? = null,
    var SmellDurationInHours : String? = null,
    var ConfirmData : Boolean? = null,
    var CityCode: String?= null,
    var StreetCode: String?= null,
    var BeginningSmell : String?= null,
    var HouseNumber : String? = null,
    var Latitude: String? = null,
    var Longitude: String? = null,
    var Description: String? = null,
    var CityName: String? = null,
    var StreetName : String? = null,
    var ClickNotRelevant: Boolean? = null,
    var AnswerQuestion1: Boolean? = null,
    var AnswerQuestion2: Boolean? = null,
    var AnswerQuestion3: Boolean? = null,
    var AnswerQuestion4: Boolean? = null,
    var CharacterSmellIndex: Int? = null,
    var charctherOfSmellResponse: List<ValuesList>? = null,
    var charctherOfSmellList: Array<String> = arrayOf(),

    var strengthOfSmellResponse: List<ValuesList>? = null,
    var strengthOfSmellList: Array<String> = arrayOf(),

    var healthImpactResponse: List<ValuesList>? = null,
    var healthImpactList: Array<String> = arrayOf()
) : Serializable
