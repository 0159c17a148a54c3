package com.talnotec.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Maps a method and a path pattern such as "posts/{id}/comments" to a handler. */
public final class Router {
    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }
    }

    static final class Match {
        final Handler handler;
        final Map<String, String> params;

        Match(Handler handler, Map<String, String> params) {
            this.handler = handler;
            this.params = params;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    public void get(String pattern, Handler h) { routes.add(new Route("GET", pattern, h)); }
    public void post(String pattern, Handler h) { routes.add(new Route("POST", pattern, h)); }
    public void put(String pattern, Handler h) { routes.add(new Route("PUT", pattern, h)); }
    public void patch(String pattern, Handler h) { routes.add(new Route("PATCH", pattern, h)); }
    public void delete(String pattern, Handler h) { routes.add(new Route("DELETE", pattern, h)); }

    Match match(String method, String path) {
        String[] segments = path.split("/");
        Match best = null;
        int bestLiterals = -1;
        for (Route route : routes) {
            if (!route.method.equals(method) || route.parts.length != segments.length) continue;
            Map<String, String> params = new HashMap<>();
            int literals = 0;
            boolean ok = true;
            for (int i = 0; i < segments.length && ok; i++) {
                String part = route.parts[i];
                if (part.startsWith("{") && part.endsWith("}")) {
                    params.put(part.substring(1, part.length() - 1), segments[i]);
                } else if (part.equals(segments[i])) {
                    literals++;
                } else {
                    ok = false;
                }
            }
            if (ok && literals > bestLiterals) {
                best = new Match(route.handler, params);
                bestLiterals = literals;
            }
        }
        return best;
    }

    boolean hasPath(String path) {
        for (String m : new String[]{"GET", "POST", "PUT", "PATCH", "DELETE"}) {
            if (match(m, path) != null) return true;
        }
        return false;
    }
}
