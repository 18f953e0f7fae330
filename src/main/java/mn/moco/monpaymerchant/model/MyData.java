package mn.moco.monpaymerchant.model;

import io.realm.RealmObject;

/**
 * The last answer of a request, kept under its URL (id) for offline use.
 */
public class MyData extends RealmObject {

    private String id;
    private String json;

    public void setId(String id) {
        this.id = id;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
