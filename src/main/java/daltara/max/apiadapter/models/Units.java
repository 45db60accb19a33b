package daltara.max.apiadapter.models;

/**
 * A measuring unit of the server (GET v1/envista/data/units).
 */
public class Units {
    private Integer id;
    private String description;

    public Integer getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
