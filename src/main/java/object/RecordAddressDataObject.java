package object;

import java.util.List;

/**
 * The addresses kept from earlier map picks.
 */
public class RecordAddressDataObject {
    private List<String> address;

    public List<String> getAddress() {
        return address;
    }

    public void setAddress(List<String> address) {
        this.address = address;
    }
}
