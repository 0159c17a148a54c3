/*
 * Response whose data is a plain list of strings.
 */
package com.talnotec.app.data.models.response.main;

import java.util.List;

public class DataStringListResponse {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
