/*
 * Maps one matches reply from JSON through Gson; each boxed field stays null when its key is
 * absent.
 */
package com.evvenex.dating.Models.Matches;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MatchesResponse {

    @SerializedName("res")
    private Integer res;

    @SerializedName("inv")
    private Integer inv;

    @SerializedName("help030")
    private Boolean help030;

    /**
     * The list arrives under the key "id". The null initializer remains when that key is missing,
     * so getMatchedUsers may return null.
     */
    @SerializedName("id")
    private List<Match> matchedUsers = null;

    public Integer getRes() {
        return res;
    }

    public void setRes(Integer res) {
        this.res = res;
    }

    public Integer getInv() {
        return inv;
    }

    public void setInv(Integer inv) {
        this.inv = inv;
    }

    public Boolean getHelp030() {
        return help030;
    }

    public void setHelp030(Boolean help030) {
        this.help030 = help030;
    }

    public List<Match> getMatchedUsers() {
        return matchedUsers;
    }

    public void setMatchedUsers(List<Match> matchedUsers) {
        this.matchedUsers = matchedUsers;
    }

}
