/*
 * Part of the stand-in for the app's ad server (see StubServer): the routes of com.sdk.adsdk.http.api.AdApiList,
 * each answer computed from the request's ad position and versions and data.json; reported events are kept.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.StubServer.ApiError;
import server.StubServer.Req;

import static server.StubServer.obj;
import static server.StubServer.verData;

/**
 * Answers the ad routes from the tables of data.json: each case of call picks a handler by
 * controller and method, and the handler builds its JSON answer from the request and those tables.
 */
final class AdApi implements StubServer.Api {

    private final JsonObject data;
    /**
     * The "ad" section of data.json; every handler reads its templates and tables from here.
     */
    private final JsonObject ad;
    /**
     * Grows with each accepted report; nothing shown here clears it.
     */
    private final List<JsonObject> reported = Collections.synchronizedList(new ArrayList<JsonObject>());

    AdApi(JsonObject data) {
        this.data = data;
        this.ad = data.getAsJsonObject("ad");
    }

    @Override
    public JsonElement call(Req req) {
        // The key joins controller and method, for example "Adver/CommonAdverRule"; any pair not
        // listed ends in a 404 ApiError.
        switch (req.controller + "/" + req.method) {
            case "InitConfig/Index":
                return initConfig(req);
            case "Adver/CommonAdverRule":
                return rule(req, "rules");
            case "Adver/InsertAdverRule":
                return interstitialRule(req);
            case "Adver/InteractiveAdver":
                return interactive(req);
            case "AdverStatistic/Report":
                return report(req);
            default:
                throw new ApiError(404, "unknown controller/method: " + req.controller + "/" + req.method);
        }
    }

    List<JsonObject> reported() {
        // Iterating a synchronizedList needs its lock held, so the copy is made under it and
        // callers get a snapshot they may iterate freely.
        synchronized (reported) {
            return new ArrayList<>(reported);
        }
    }

    private JsonElement initConfig(Req req) {
        req.need("appId");
        // Copied so the serverDomain added below goes only into this answer and never into the
        // stored template.
        JsonObject out = ad.getAsJsonObject("init").deepCopy();
        out.addProperty("serverDomain", StubServer.baseUrl());
        out.add("bdInfoChannels", verData(data, "bdInfoChannels", req.ver("verBdInfoChannels"), ad.get("infoChannels")));
        // The server holds no newer lunar table for the lock screen than the app ships: adLock.lunar stays out.
        return out;
    }

    /** The strategy of the requested position; a position without one gets a closed strategy. */
    private JsonObject rule(Req req, String table) {
        req.need("appId");
        int pos = req.needInt("adPos");
        // Positions are keyed by their decimal text, so adPos=3 reads the entry "3" of the chosen
        // table.
        JsonObject rule = ad.getAsJsonObject(table).getAsJsonObject(String.valueOf(pos));
        // Copied so the timestamp below does not change the stored rule; an unknown position gets
        // adSwitch 0 and an empty adList.
        JsonObject out = rule != null ? rule.deepCopy()
                : obj("adRuleId", 0, "adSwitch", 0, "adList", new JsonArray(), "totalTimeout", 6000, "adStrategyPeriod", 600);
        out.addProperty("timestamp", System.currentTimeMillis());
        return out;
    }

    private JsonElement interstitialRule(Req req) {
        // Looks in the "interstitial" table, so appId and a numeric adPos are required here as
        // well.
        JsonObject out = rule(req, "interstitial");
        // A stored rule without timesLimitDaily, and every closed fallback strategy, gets all five
        // limit fields set to zero or empty.
        if (!out.has("timesLimitDaily")) {
            out.addProperty("timesLimitDaily", 0);
            out.addProperty("forbidTimesDaily", 0);
            out.addProperty("forbidTimesTotal", 0);
            out.add("timesShowPrivate", new JsonArray());
            out.addProperty("forceShowDuration", 0);
        }
        out.add("adPrivate", verData(data, "adPrivate", req.ver("verAdPrivate"), ad.get("privates")));
        return out;
    }

    private JsonElement interactive(Req req) {
        req.need("appId");
        int pos = req.needInt("adPos");
        JsonElement items = ad.getAsJsonObject("interactive").get(String.valueOf(pos));
        // adSwitch is 1 whenever the position has an entry in the interactive table, even an empty
        // one.
        JsonObject out = obj("adSwitch", items != null ? 1 : 0);
        out.add("adInteractive", verData(data, "adInteractive", req.ver("verAdInteractive"), items));
        return out;
    }

    /** Keeps the reported events (a JSON array, or one object) and answers how many came and are kept. */
    private JsonElement report(Req req) {
        JsonElement events;
        try {
            events = JsonParser.parseString(req.need("adEvents"));
        } catch (RuntimeException e) {
            // Text that is not valid JSON is answered with 400, not with a server error.
            throw new ApiError(400, "invalid parameter: adEvents");
        }
        JsonArray list = new JsonArray();
        // An array is taken as it is and one object is wrapped, so {"a":1} becomes a list of one;
        // any other value is rejected.
        if (events.isJsonArray()) {
            list = events.getAsJsonArray();
        } else if (events.isJsonObject()) {
            list.add(events);
        } else {
            throw new ApiError(400, "invalid parameter: adEvents");
        }
        // Every element is checked before any is kept, so one bad element rejects the whole batch
        // and nothing from it is stored.
        for (JsonElement event : list) {
            if (!event.isJsonObject()) {
                throw new ApiError(400, "invalid parameter: adEvents");
            }
        }
        for (JsonElement event : list) {
            reported.add(event.getAsJsonObject());
        }
        // With three events already kept, a report of two answers received 2 and total 5.
        return obj("received", list.size(), "total", reported.size());
    }
}
