// Stand-in for the app's REST server, which can't be had: lays the seed's relative dates out from
// today and fills the values the seed leaves to be computed.
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

/**
 * Date formats the app parses, and the expansion of seed.json: "_day"/"_at" give an order's
 * selected_time (days from today, local wall clock), "_proposed_day"/"_proposed_at" a proposed time,
 * and "_ago" (hours before now) the creation time of tickets, replies, notices and price changes.
 */
final class Seed {

    /** selected_time (local) and created_at of tickets and notices (UTC). */
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** An order reply's created_at, in UTC. */
    static final DateTimeFormatter REPLY_TIME = DateTimeFormatter.ofPattern("EEE dd-MM-yyyy HH:mm", Locale.ENGLISH);
    /** A ticket reply's day and time, local. */
    static final DateTimeFormatter CHAT_DAY = DateTimeFormatter.ofPattern("EEE dd-MM-yyyy", Locale.ENGLISH);
    static final DateTimeFormatter CHAT_TIME = DateTimeFormatter.ofPattern("HH:mm");

    private Seed() {
    }

    static LocalDateTime utcNow() {
        return LocalDateTime.now(ZoneOffset.UTC);
    }

    /** What the customer pays for an order at the given service price. */
    static double payable(JsonObject order, double price) {
        return price - order.get("discountamount").getAsDouble() + codFee(order);
    }

    /** The cash-on-delivery fee: the order's cod_charges when it is paid cash (payment_type 20). */
    static double codFee(JsonObject order) {
        return order.get("payment_type").getAsInt() == 20 ? order.get("cod_charges").getAsDouble() : 0;
    }

    static JsonObject expand(JsonObject seed) {
        LocalDate today = LocalDate.now();
        JsonObject defaults = seed.remove("order_defaults").getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> d : defaults.entrySet()) {
                if (!order.has(d.getKey())) {
                    order.add(d.getKey(), d.getValue().deepCopy());
                }
            }
            LocalDateTime selected = today.plusDays(order.get("_day").getAsInt())
                    .atTime(LocalTime.parse(order.get("_at").getAsString()));
            order.addProperty("selected_time", selected.format(DATE_TIME));
            order.addProperty("created_at", utcNow().minusDays(3).format(DATE_TIME));
            if (order.has("_proposed_day")) {
                order.addProperty("_proposed_time", today.plusDays(order.get("_proposed_day").getAsInt())
                        .atTime(LocalTime.parse(order.get("_proposed_at").getAsString())).format(DATE_TIME));
            }
            if (order.get("status").getAsInt() == 40) {
                order.addProperty("completed_at", selected.plusHours(2).format(DATE_TIME));
            }
            if (!order.has("cost")) {
                order.addProperty("cost", payable(order, order.get("original_price").getAsDouble()));
            }
            for (JsonElement p : order.getAsJsonArray("pricechanges")) {
                p.getAsJsonObject().addProperty("created_at", ago(p).format(DATE_TIME));
            }
            for (JsonElement r : order.getAsJsonArray("_replies")) {
                r.getAsJsonObject().addProperty("created_at", ago(r).format(REPLY_TIME));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("tickets")) {
            JsonObject ticket = e.getAsJsonObject();
            ticket.addProperty("created_at", ago(ticket).format(DATE_TIME));
            ticket.addProperty("updated_at", ago(ticket).format(DATE_TIME));
            for (JsonElement r : ticket.getAsJsonArray("_replies")) {
                LocalDateTime local = LocalDateTime.now().minusHours(r.getAsJsonObject().get("_ago").getAsLong());
                r.getAsJsonObject().addProperty("day", local.format(CHAT_DAY));
                r.getAsJsonObject().addProperty("time", local.format(CHAT_TIME));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("notices")) {
            e.getAsJsonObject().addProperty("created_at", ago(e).format(DATE_TIME));
        }
        return seed;
    }

    /** The UTC time "_ago" hours before now. */
    private static LocalDateTime ago(JsonElement item) {
        return utcNow().minusHours(item.getAsJsonObject().get("_ago").getAsLong());
    }
}
