package comet.buster.com.dto;

/**
 * One drawer entry: a drawable id, a title and a description.
 */
public class MenuDto {
    private int image;
    private String title;
    private String description;

    public MenuDto(int image, String title, String description) {
        this.image = image;
        this.title = title;
        this.description = description;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
