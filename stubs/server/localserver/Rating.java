// Part of the local replacement of the chat service: the social API's rating route.
package localserver;

import java.util.concurrent.atomic.AtomicInteger;

/** POST /api/v1/rating takes that a user went through the store's rating; GET answers how many did. */
final class Rating {
    private Rating() {
    }

    static void install(LocalServer server) {
        AtomicInteger ratings = new AtomicInteger();
        server.route("/api/v1/rating", exchange -> {
            int count = "POST".equals(exchange.getRequestMethod()) ? ratings.incrementAndGet() : ratings.get();
            LocalServer.respond(exchange, 200, "{\"Ratings\":" + count + "}");
        });
    }
}
