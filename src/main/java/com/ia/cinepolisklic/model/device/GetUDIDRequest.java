/*
 * Request body holding only the shared Header, which Gson writes under "header".
 */
package com.ia.cinepolisklic.model.device;

import com.google.gson.annotations.SerializedName;
import com.ia.cinepolisklic.model.Header;

public class GetUDIDRequest {

    @SerializedName("header")
    private Header header;

    public void setHeader(Header header) {
        this.header = header;
    }
}
