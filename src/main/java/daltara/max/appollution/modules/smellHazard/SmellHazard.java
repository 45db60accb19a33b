/*
 * Holds every answer of one smell report plus the server's choice lists, as boxed or reference
 * fields that stay null until a page sets them. Each page reads it from its arguments, writes its
 * own fields and passes it on in a new Bundle; being Serializable, it travels by Java
 * serialization with all its fields, which is why ValuesList is Serializable too. The getters and
 * setters store and return references as they are, with no copying or checks.
 */
package daltara.max.appollution.modules.smellHazard;

import java.io.Serializable;
import java.util.List;

/**
 * One smell-hazard report, passed from page to page under "SmellHazard" and posted as JSON: the keys
 * are the field names.
 */
public class SmellHazard implements Serializable {
    private String FirstName;
    private String LastName;
    private String Phone;
    private String Mail;
    /**
     * The id of the chosen ValuesList entry, not its spinner position; StepTwoFragment sets it to
     * null when no strength list or matching choice is found.
     */
    private Integer StrengthOfSmell;
    /**
     * Also a ValuesList id; the spinner position it came from is kept in CharacterSmellIndex.
     */
    private Integer CharacterSmell;
    private String CharacterSmellDetails;
    private String FloorSmell;
    /**
     * A ValuesList id; StepTwoFragment only overwrites it when the spinner position matches a
     * loaded entry, so an earlier choice survives a failed load.
     */
    private Integer HealthImpact;
    private String HealthImpactDetails;
    /**
     * Kept as the text typed, not parsed to a number.
     */
    private String SmellDurationInHours;
    private Boolean ConfirmData;
    /**
     * Code of a city from the server's list, used to fetch its streets; choosing another city sets
     * StreetCode back to null.
     */
    private String CityCode;
    private String StreetCode;
    /**
     * The text on step two's start button, set only when that text is not empty.
     */
    private String BeginningSmell;
    private String HouseNumber;
    private String Latitude;
    private String Longitude;
    private String Description;
    /**
     * CityName and StreetName hold the typed text, which may differ from any list entry; they are
     * shown again when step two is rebuilt.
     */
    private String CityName;
    private String StreetName;
    private Boolean ClickNotRelevant;
    /**
     * True only when the first page's yes button was checked.
     */
    private Boolean AnswerQuestion1;
    private Boolean AnswerQuestion2;
    private Boolean AnswerQuestion3;
    private Boolean AnswerQuestion4;
    /**
     * The character spinner's selected position, -1 when the spinner has no items.
     */
    private Integer CharacterSmellIndex;
    private List<ValuesList> charctherOfSmellResponse;
    /**
     * The arrays start empty rather than null, so reading one before its list arrives gives zero
     * items.
     */
    private String[] charctherOfSmellList = new String[0];
    /**
     * StepTwoFragment's runnable fills strengthOfSmellList with the values of
     * strengthOfSmellResponse in order, so index i in both and spinner position i name the same
     * choice.
     */
    private List<ValuesList> strengthOfSmellResponse;
    private String[] strengthOfSmellList = new String[0];
    private List<ValuesList> healthImpactResponse;
    private String[] healthImpactList = new String[0];

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        this.Phone = phone;
    }

    public String getMail() {
        return Mail;
    }

    public void setMail(String mail) {
        this.Mail = mail;
    }

    public Integer getStrengthOfSmell() {
        return StrengthOfSmell;
    }

    public void setStrengthOfSmell(Integer strengthOfSmell) {
        this.StrengthOfSmell = strengthOfSmell;
    }

    public Integer getCharacterSmell() {
        return CharacterSmell;
    }

    public void setCharacterSmell(Integer characterSmell) {
        this.CharacterSmell = characterSmell;
    }

    public String getCharacterSmellDetails() {
        return CharacterSmellDetails;
    }

    public void setCharacterSmellDetails(String characterSmellDetails) {
        this.CharacterSmellDetails = characterSmellDetails;
    }

    public String getFloorSmell() {
        return FloorSmell;
    }

    public void setFloorSmell(String floorSmell) {
        this.FloorSmell = floorSmell;
    }

    public Integer getHealthImpact() {
        return HealthImpact;
    }

    public void setHealthImpact(Integer healthImpact) {
        this.HealthImpact = healthImpact;
    }

    public String getHealthImpactDetails() {
        return HealthImpactDetails;
    }

    public void setHealthImpactDetails(String healthImpactDetails) {
        this.HealthImpactDetails = healthImpactDetails;
    }

    public String getSmellDurationInHours() {
        return SmellDurationInHours;
    }

    public void setSmellDurationInHours(String smellDurationInHours) {
        this.SmellDurationInHours = smellDurationInHours;
    }

    public Boolean getConfirmData() {
        return ConfirmData;
    }

    public void setConfirmData(Boolean confirmData) {
        this.ConfirmData = confirmData;
    }

    public String getCityCode() {
        return CityCode;
    }

    public void setCityCode(String cityCode) {
        this.CityCode = cityCode;
    }

    public String getStreetCode() {
        return StreetCode;
    }

    public void setStreetCode(String streetCode) {
        this.StreetCode = streetCode;
    }

    public String getBeginningSmell() {
        return BeginningSmell;
    }

    public void setBeginningSmell(String beginningSmell) {
        this.BeginningSmell = beginningSmell;
    }

    public String getHouseNumber() {
        return HouseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.HouseNumber = houseNumber;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        this.CityName = cityName;
    }

    public String getStreetName() {
        return StreetName;
    }

    public void setStreetName(String streetName) {
        this.StreetName = streetName;
    }

    public Boolean getAnswerQuestion1() {
        return AnswerQuestion1;
    }

    public void setAnswerQuestion1(Boolean answerQuestion1) {
        this.AnswerQuestion1 = answerQuestion1;
    }

    public Boolean getAnswerQuestion2() {
        return AnswerQuestion2;
    }

    public void setAnswerQuestion2(Boolean answerQuestion2) {
        this.AnswerQuestion2 = answerQuestion2;
    }

    public Boolean getAnswerQuestion3() {
        return AnswerQuestion3;
    }

    public void setAnswerQuestion3(Boolean answerQuestion3) {
        this.AnswerQuestion3 = answerQuestion3;
    }

    public void setAnswerQuestion4(Boolean answerQuestion4) {
        this.AnswerQuestion4 = answerQuestion4;
    }

    public Integer getCharacterSmellIndex() {
        return CharacterSmellIndex;
    }

    public void setCharacterSmellIndex(Integer characterSmellIndex) {
        this.CharacterSmellIndex = characterSmellIndex;
    }

    public List<ValuesList> getCharctherOfSmellResponse() {
        return charctherOfSmellResponse;
    }

    public void setCharctherOfSmellResponse(List<ValuesList> charctherOfSmellResponse) {
        this.charctherOfSmellResponse = charctherOfSmellResponse;
    }

    /**
     * Returns the stored array itself, so a caller that changes an element changes this report.
     */
    public String[] getCharctherOfSmellList() {
        return charctherOfSmellList;
    }

    public void setCharctherOfSmellList(String[] charctherOfSmellList) {
        this.charctherOfSmellList = charctherOfSmellList;
    }

    public void setStrengthOfSmellResponse(List<ValuesList> strengthOfSmellResponse) {
        this.strengthOfSmellResponse = strengthOfSmellResponse;
    }

    public void setStrengthOfSmellList(String[] strengthOfSmellList) {
        this.strengthOfSmellList = strengthOfSmellList;
    }

    public List<ValuesList> getHealthImpactResponse() {
        return healthImpactResponse;
    }

    public void setHealthImpactResponse(List<ValuesList> healthImpactResponse) {
        this.healthImpactResponse = healthImpactResponse;
    }

    public String[] getHealthImpactList() {
        return healthImpactList;
    }

    public void setHealthImpactList(String[] healthImpactList) {
        this.healthImpactList = healthImpactList;
    }
}
