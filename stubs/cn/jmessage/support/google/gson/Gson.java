// Stand-in for the Gson copy shaded into JMessage's SDK (not served): hands on to Gson itself.
package cn.jmessage.support.google.gson;

import java.lang.reflect.Type;

public class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
