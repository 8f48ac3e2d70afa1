/*
 * Holds a chart's title and its list of Series. The only annotation maps the JSON key "Series"
 * onto the Serie field, so Gson fills that list from the key "Series".
 */
package com.braranex.xlocates.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChartData {
    String Title;
    @SerializedName("Series")
    List <Series> Serie;

    public ChartData(String title, List<Series> serie) {
        Title = title;
        Serie = serie;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public List<Series> getSerie() {
        return Serie;
    }

    public void setSerie(List<Series> serie) {
        Serie = serie;
    }
}
