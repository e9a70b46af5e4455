package comet.buster.com.dto;

/**
 * One POST field: a key and its value.
 */
public class NameKeyDto {
    private String key;
    private String value;

    public NameKeyDto(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
