/*
 * Adds a data list to the base response fields, and its accessors use the raw List type.
 */
package object;

import java.util.List;

public class NewsResponseModel extends BaseReponseObject {
    private List<NewsObject> data;

    public void setData(List data) {
        this.data = data;
    }

    public List getData() {
        return data;
    }
}
