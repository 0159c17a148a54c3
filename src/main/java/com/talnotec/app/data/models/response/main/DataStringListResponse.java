package com.talnotec.app.data.models.response.main;

import java.util.List;

/**
 * A server answer that carries a list of strings.
 */
public class DataStringListResponse {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
