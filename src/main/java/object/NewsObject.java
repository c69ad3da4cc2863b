package object;

import java.io.Serializable;

/**
 * One news item; Serializable so it can travel in an Intent.
 */
public class NewsObject implements Serializable {
    private String title;
    private String startdate;
    private String detail;

    public String getTitle() {
        return title;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getDetail() {
        return detail;
    }
}
