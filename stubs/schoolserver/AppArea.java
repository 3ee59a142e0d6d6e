/*
 * Part of the school-server stand-in (see SchoolServer): the app-release host. The current release
 * (/public/app/release/getCurrent, read by LoginActivity's update check as BasicList<AppVersion>) and
 * its APK file, a generated dummy of release.apkSize bytes served at release.apkPath.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

class AppArea implements SchoolServer.Area {

    @Override
    public void register(SchoolServer server) {
        JsonObject release = server.getState().getAsJsonObject("release");
        int size = release.get("apkSize").getAsInt();
        byte[] apk = new byte[size];
        byte[] text = ("dummy update package, version " + release.get("version").getAsString() + "\n")
                .getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < size; i++) apk[i] = text[i % text.length];
        server.putFile(release.get("apkPath").getAsString(), apk);

        server.route("/public/app/release/getCurrent", call -> {
            JsonObject r = call.state.getAsJsonObject("release");
            JsonObject v = new JsonObject();
            for (String key : new String[]{"version", "isForce", "description", "releaseDate"}) {
                v.add(key, r.get(key));
            }
            v.addProperty("packageSize", String.format(Locale.US, "%.2fMB", r.get("apkSize").getAsInt() / 1048576.0));
            v.addProperty("setupFile", call.origin() + r.get("apkPath").getAsString());
            JsonArray list = new JsonArray();
            list.add(v);
            return SchoolServer.Call.ok(list);
        });
    }
}
