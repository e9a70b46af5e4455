package comet.buster.com.dto;

/**
 * One settings row: rtype 1 is a section header, 0 an entry; value is the label.
 */
public class SetViewDto {
    private int rtype;
    private String value;

    public SetViewDto(int rtype, String value) {
        this.rtype = rtype;
        this.value = value;
    }

    public int getRtype() {
        return rtype;
    }

    public String getValue() {
        return value;
    }
}
