/*
 * Holds one city's identity, names and region fields, and converts them to and from a JSONObject
 * using the same key names. fromJson builds an instance only when both the id and the Chinese name
 * are present, and toJson writes every field back except index. Identity for equals and hashCode
 * rests on the id, the international flag and the type, where a null type counts as "city".
 * getWeatherKey combines those values into a string key.
 */
package city.model;

import android.text.TextUtils;

import app.navigation.JsonUtils;

import app.util2.Md5Utils;

import java.io.Serializable;

import org.json.JSONObject;

public class CityInfo implements Serializable {
    public String cityId;
    public String cityPy;
    public String cityEn;
    public String cityZh;
    public boolean international;
    public String type;
    public String countryZh;
    public String countryEn;
    public String leaderZh;
    public String provinceZh;
    public String simplePy;
    public String continent;
    public String cityZhShort;
    /**
     * Set only through setIndex or direct field access; it is not read by fromJson, not written by
     * toJson and plays no part in equality.
     */
    public int index;

    /**
     * Returns null for a null object, for an empty cityId or cityZh, or when any exception is
     * thrown while reading. Otherwise it copies each listed key into a new instance.
     */
    public static CityInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            String cityId = JsonUtils.optString(json, "cityId");
            String cityZh = JsonUtils.optString(json, "cityZh");

            if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(cityZh)) {
                CityInfo ci = new CityInfo();
                ci.setCityId(cityId);
                ci.setCityZh(cityZh);
                ci.setCityPy(JsonUtils.optString(json, "cityPy"));
                ci.setCountryZh(JsonUtils.optString(json, "countryZh"));
                ci.setCountryEn(JsonUtils.optString(json, "countryEn"));
                ci.setSimplePy(JsonUtils.optString(json,"simplePy"));
                ci.setLeaderZh(JsonUtils.optString(json,"leaderZh"));
                ci.setProvinceZh(JsonUtils.optString(json,"provinceZh"));
                ci.setCityEn(JsonUtils.optString(json,"cityEn"));
                ci.setContinent(JsonUtils.optString(json,"continent"));
                ci.setInternational(JsonUtils.optBoolean(json,"international"));
                ci.setType(JsonUtils.optString(json,"type"));
                ci.setCityZhShort(JsonUtils.optString(json,"cityZhShort"));
                return ci;
            }
        } catch (Exception ignore) {
        }

        return null;
    }

    public void setLeaderZh(String leaderZh) {
        this.leaderZh = leaderZh;
    }

    public void setProvinceZh(String provinceZh) {
        this.provinceZh = provinceZh;
    }

    public void setSimplePy(String simplePy) {
        this.simplePy = simplePy;
    }



    /**
     * Writes the same keys fromJson reads. The type goes through getType, so a null type is stored
     * as "city". With org.json, putting a null value removes the key, so null fields are left out.
     * Any exception makes the result null.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("cityId", getCityId());
            json.put("cityZh", getCityZh());
            json.put("cityPy", getCityPy());
            json.put("countryZh", getCountryZh());
            json.put("countryEn", getCountryEn());
            json.put("simplePy",getSimplePy());
            json.put("leaderZh",getLeaderZh());
            json.put("provinceZh",getProvinceZh());
            json.put("cityEn",getCityEn());
            json.put("continent",getContinent());
            json.put("international",isInternational());
            json.put("type",getType());
            json.put("cityZhShort",getCityZhShort());
            return json;
        } catch (Exception ignore) {
        }

        return null;
    }

    public String getCityEn() {
        return cityEn;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityPy() {
        return cityPy;
    }

    /**
     * A null type is reported as "city", so equals, hashCode, toJson and getWeatherKey all treat a
     * null type and an explicit "city" the same.
     */
    public String getType() {
        return type == null ? "city" : type;
    }

    public String getCityZh() {
        return cityZh;
    }

    /**
     * Returns false whenever this object's cityId is null or empty. Names, countries and index are
     * ignored. Example: two records with id "101", international false and types null and "city"
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CityInfo)) {
            return false;
        }
        CityInfo cityInfo = (CityInfo) obj;
        return !TextUtils.isEmpty(this.cityId) && this.cityId.equals(cityInfo.getCityId()) && this.international == cityInfo.isInternational() && this.getType().equals(cityInfo.getType());
    }

    public String getCityZhShort() {
        return cityZhShort;
    }

    public String getContinent() {
        return continent;
    }

    public String getCountryEn() {
        return countryEn;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike. A null id contributes
        // 0.
        int result = cityId == null ? 0 : cityId.hashCode();
        result = 31 * result + (international ? 1 : 0);
        result = 31 * result + getType().hashCode();
        return result;
    }

    public String getCountryZh() {
        return countryZh;
    }

    public String getLeaderZh(){
        return leaderZh;
    }

    public String getProvinceZh(){
        return provinceZh;
    }

    public String getSimplePy(){
        return simplePy;
    }

    // Cache key built from the city id, a hash of the Chinese name and the type
    public String getWeatherKey() {
        // Example: id "101" with a null type gives "weather_101_" followed by the MD5 of cityZh
        // and "_city".
        String cityZhMd5 = Md5Utils.md5(cityZh);
        return "weather_" + cityId + "_" + cityZhMd5 + "_" + getType();
    }

    public boolean isInternational() {
        return international;
    }

    public void setCityEn(String cityEn) {
        this.cityEn = cityEn;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityPy(String cityPy) {
        this.cityPy = cityPy;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCityZh(String cityZh) {
        this.cityZh = cityZh;
    }

    public void setCityZhShort(String cityZhShort) {
        this.cityZhShort = cityZhShort;
    }

    public void setContinent(String continent) {
        this.continent = continent;
    }

    public void setCountryEn(String countryEn) {
        this.countryEn = countryEn;
    }

    public void setCountryZh(String countryZh) {
        this.countryZh = countryZh;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setInternational(boolean international) {
        this.international = international;
    }
}
