// Stand-in for the app's REST server, which can't be had: the endpoints of the app's OrderApi,
// each answered from, and changing, the in-memory state.
package apiserver;

import apiserver.ApiServer.ApiError;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every OrderApi endpoint by verb and path. Answers carry only the keys of the app's models:
 * state keys starting with "_" are the server's own and are never sent. A user sees the orders
 * whose provider_id is the user's account_id.
 */
final class Routes {

    /** Endpoints that ignore the access token. */
    private static final Set<String> PUBLIC = Set.of("signin", "reset-password", "latest-version");

    private interface Handler {
        JsonElement handle(Call c);
    }

    /** One call: its query, form and JSON body, the signed-in user and the language. */
    private static final class Call {
        final Map<String, String> query;
        final Map<String, String> form;
        final JsonObject json;
        final boolean arabic;
        JsonObject user;

        Call(Map<String, String> query, Map<String, String> form, JsonObject json) {
            this.query = query;
            this.form = form;
            this.json = json;
            this.arabic = "ar".equals(query.get("__lang"));
        }

        String param(String name) {
            String value = form.get(name);
            return value != null ? value : query.get(name);
        }

        long number(String name) {
            try {
                return Long.parseLong(ascii(param(name)).trim());
            } catch (RuntimeException e) {
                throw invalid(name + " must be a number.");
            }
        }

        int page() {
            String page = param("page");
            return page == null ? 1 : Math.max(1, (int) number("page"));
        }
    }

    private final ApiServer server;
    private final Map<String, Handler> handlers = new HashMap<>();

    Routes(ApiServer server) {
        this.server = server;
        registerSession();
        registerOrders();
        registerChanges();
        registerPersonnel();
        registerMessages();
    }

    JsonElement call(String method, String name, Map<String, String> query, Map<String, String> form, JsonObject json) {
        Handler handler = handlers.get(method + " " + name);
        if (handler == null) {
            if (handlers.containsKey("GET " + name) || handlers.containsKey("POST " + name)) {
                throw new ApiError(405, "Method Not Allowed", "This endpoint takes another method.");
            }
            throw notFound("Page not found.");
        }
        Call c = new Call(query, form, json);
        if (!PUBLIC.contains(name)) {
            String token = query.get("access-token");
            JsonElement id = token == null ? null : state().getAsJsonObject("tokens").get(token);
            if (id == null) {
                throw new ApiError(401, "Unauthorized", "Missing or invalid access token.");
            }
            c.user = user(id.getAsInt());
        }
        return handler.handle(c);
    }

    private void get(String name, Handler handler) {
        handlers.put("GET " + name, handler);
    }

    private void post(String name, Handler handler) {
        handlers.put("POST " + name, handler);
    }

    // ---------------------------------------------------------------------------------------
    // Session and account

    private void registerSession() {
        post("signin", c -> {
            String login = c.param("username");
            for (JsonObject u : list("users")) {
                boolean known = login != null && (login.equals(str(u, "username")) || login.equalsIgnoreCase(str(u, "email")));
                if (known && str(u, "_password").equals(c.param("password"))) {
                    u.addProperty("last_login", Seed.utcNow().format(Seed.DATE_TIME));
                    return signIn(u);
                }
            }
            throw invalid("Incorrect username or password.");
        });
        post("signout", c -> {
            state().getAsJsonObject("tokens").remove(c.query.get("access-token"));
            return new JsonPrimitive(1);
        });
        post("send-regid", c -> {
            c.user.addProperty("regid", c.param("regid"));
            c.user.addProperty("platform", c.param("platform"));
            c.user.addProperty("_version", c.param("version"));
            c.user.addProperty("_device_info", c.param("device_info"));
            return new JsonPrimitive(true);
        });
        post("reset-password", c -> {
            String email = str(object(c.json, "PasswordResetRequestForm"), "email");
            for (JsonObject u : list("users")) {
                if (email != null && email.trim().equalsIgnoreCase(str(u, "email"))) {
                    u.addProperty("_password_reset_requested", true);
                    return new JsonPrimitive(true);
                }
            }
            return new JsonPrimitive(false);
        });
        get("latest-version", c -> {
            JsonObject version = state().getAsJsonObject("version");
            long build = c.param("version") == null ? 0 : c.number("version");
            JsonObject info = new JsonObject();
            info.addProperty("update", version.get("latest_build").getAsLong() > build);
            info.addProperty("force", version.get("min_build").getAsLong() > build);
            info.addProperty("link", str(version, "link"));
            return info;
        });
        get("our-agent", c -> strip(state().get("agent")));
        get("group-detail", c -> {
            if (!c.user.has("_group")) {
                throw notFound("Your account is not in a group.");
            }
            return group(c.user);
        });
        get("group-member-login", c -> {
            long id = c.number("id");
            for (JsonObject u : list("users")) {
                if (u.get("id").getAsLong() == id && u != c.user && c.user.has("_group")
                        && u.has("_group") && u.get("_group").equals(c.user.get("_group"))) {
                    return signIn(u);
                }
            }
            throw notFound("This account is not in your group.");
        });
        get("total-average-rating", c -> {
            JsonObject rating = new JsonObject();
            rating.addProperty("rating", average(mine(c, o -> str(o, "customer_rating") != null)));
            return rating;
        });
        get("provided-services", c -> {
            JsonArray services = new JsonArray();
            for (JsonObject s : list("services")) {
                JsonObject service = strip(s).getAsJsonObject();
                long id = s.get("id").getAsLong();
                service.addProperty("rating", average(mine(c, o -> o.get("service_id").getAsLong() == id
                        && str(o, "customer_rating") != null)));
                services.add(service);
            }
            return services;
        });
        get("get-updated-data", c -> {
            JsonArray reasons = new JsonArray();
            for (JsonObject r : list("cancel_reasons")) {
                JsonObject reason = new JsonObject();
                reason.add("id", r.get("id"));
                reason.addProperty("title", str(r, c.arabic ? "_title_ar" : "title"));
                reasons.add(reason);
            }
            JsonObject page = new JsonObject();
            page.add("cancel_reason", reasons);
            return page;
        });
    }

    /** Issues a new token for the user and answers with the whole user. */
    private JsonObject signIn(JsonObject u) {
        String token = "token-" + u.get("id").getAsInt() + "-" + nextId();
        state().getAsJsonObject("tokens").addProperty(token, u.get("id").getAsInt());
        u.addProperty("access_token", token);
        JsonObject user = strip(u).getAsJsonObject();
        if (u.has("_group")) {
            user.add("group_info", group(u));
        }
        return user;
    }

    /** The user's group with the group's other accounts. */
    private JsonObject group(JsonObject u) {
        JsonObject group = null;
        for (JsonObject g : list("groups")) {
            if (g.get("id").equals(u.get("_group"))) {
                group = strip(g).getAsJsonObject();
            }
        }
        JsonArray accounts = new JsonArray();
        for (JsonObject other : list("users")) {
            if (other != u && u.get("_group").equals(other.get("_group"))) {
                JsonObject account = new JsonObject();
                account.add("id", other.get("id"));
                account.addProperty("name", str(other, "firstname") + " " + str(other, "lastname"));
                accounts.add(account);
            }
        }
        group.add("accounts", accounts);
        return group;
    }

    /** The average customer rating of the orders, one decimal, or "" when there is none. */
    private static String average(List<JsonObject> orders) {
        if (orders.isEmpty()) {
            return "";
        }
        double sum = 0;
        for (JsonObject o : orders) {
            sum += Double.parseDouble(str(o, "customer_rating"));
        }
        return String.format(Locale.US, "%.1f", sum / orders.size());
    }

    // ---------------------------------------------------------------------------------------
    // Order lists and look-ups

    private void registerOrders() {
        get("unaccepted-orders-p", c -> {
            List<JsonObject> all = mine(c, Routes::unaccepted);
            JsonObject summary = paging(all.size(), c.page());
            String[] sections = {"acceptance", "price_approval_by_customer", "rescheduling_approval_by_customer",
                    "rescheduling_approval_by_provider", "new_opportunities"};
            for (String key : sections) {
                summary.add(key, new JsonArray());
            }
            JsonArray pending = new JsonArray();
            for (JsonObject o : slice(all, c.page())) {
                JsonObject order = render(c, o);
                pending.add(order);
                int status = status(o);
                String section = status == 50 ? sections[1] : status == 80 ? sections[2] : status == 60 ? sections[3]
                        : o.get("is_switched").getAsInt() == 1 ? sections[4] : sections[0];
                summary.getAsJsonArray(section).add(order);
            }
            summary.add("pending", pending);
            for (String key : new String[]{"accepted", "in_progress", "completed", "cancelled"}) {
                summary.add(key, new JsonArray());
            }
            return summary;
        });
        get("confirmed-orders-p", c -> ordersPage(c, mine(c, o -> status(o) == 30)));
        get("running-orders-p", c -> ordersPage(c, mine(c, Routes::running)));
        get("orders-c", c -> {
            JsonObject counts = new JsonObject();
            counts.addProperty("unaccepted", String.valueOf(mine(c, Routes::unaccepted).size()));
            counts.addProperty("confirmed", String.valueOf(mine(c, o -> status(o) == 30).size()));
            counts.addProperty("running", String.valueOf(mine(c, Routes::running).size()));
            return counts;
        });
        get("my-working-days", c -> orderList(c, o -> true));
        get("todays-orders", c -> {
            Matcher m = Pattern.compile("(\\d+)-(\\d+)-(\\d+)").matcher(ascii(String.valueOf(c.param("date"))));
            if (!m.find()) {
                throw invalid("date must be yyyy-MM-dd.");
            }
            String day = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3))).toString();
            return orderList(c, o -> str(o, "selected_time").startsWith(day));
        });
        get("order-data", c -> render(c, order(c, c.number("id"))));
        get("find-order", c -> {
            String text = String.valueOf(c.param("id"));
            String digits = ascii(text).replaceAll("\\D", "");
            for (JsonObject o : mine(c, o -> true)) {
                if (!digits.isEmpty() && o.get("id").getAsString().equals(digits.replaceFirst("^0+(?=.)", ""))) {
                    return render(c, o);
                }
            }
            throw notFound("No order matches \"" + text.trim() + "\".");
        });
    }

    private static boolean unaccepted(JsonObject o) {
        int status = status(o);
        return status == 20 || status == 50 || status == 60 || status == 80;
    }

    private static boolean running(JsonObject o) {
        return status(o) == 35 || status(o) == 36;
    }

    /** A confirmed or running orders page. */
    private JsonObject ordersPage(Call c, List<JsonObject> all) {
        JsonObject page = paging(all.size(), c.page());
        List<JsonObject> items = slice(all, c.page());
        int from = (c.page() - 1) * perPage() + 1;
        page.addProperty("from", items.isEmpty() ? 0 : from);
        page.addProperty("to", items.isEmpty() ? 0 : from + items.size() - 1);
        JsonArray requests = new JsonArray();
        for (JsonObject o : items) {
            requests.add(render(c, o));
        }
        page.add("requests", requests);
        return page;
    }

    /** The caller's active orders that pass the filter, grouped as the calendar wants them. */
    private JsonObject orderList(Call c, Predicate<JsonObject> filter) {
        String[] kinds = {"new_requests", "quoted_requests", "updated_requests", "waiting_requests", "other_requests"};
        JsonObject pending = new JsonObject();
        for (String kind : kinds) {
            pending.add(kind, new JsonArray());
        }
        JsonArray accepted = new JsonArray();
        JsonArray inProgress = new JsonArray();
        for (JsonObject o : mine(c, filter)) {
            int status = status(o);
            if (status == 30) {
                accepted.add(render(c, o));
            } else if (running(o)) {
                inProgress.add(render(c, o));
            } else if (unaccepted(o)) {
                String kind = status == 50 ? kinds[1] : status == 60 ? kinds[2] : status == 80 ? kinds[3]
                        : o.get("is_switched").getAsInt() == 1 ? kinds[4] : kinds[0];
                pending.getAsJsonArray(kind).add(render(c, o));
            }
        }
        JsonObject list = new JsonObject();
        list.add("pending_requests", pending);
        list.add("accepted_requests", accepted);
        list.add("in_progress_requests", inProgress);
        return list;
    }

    /** An order as the app reads it: its keys plus the labels, counts and tickets computed. */
    private JsonObject render(Call c, JsonObject o) {
        JsonObject order = strip(o).getAsJsonObject();
        order.addProperty("status_label", label(c, "status_labels", status(o)));
        order.addProperty("payment_type_label", label(c, "payment_labels", o.get("payment_type").getAsInt()));
        order.addProperty("pricechangescount", o.getAsJsonArray("pricechanges").size());
        order.addProperty("requestimagescount", o.getAsJsonArray("requestimages").size());
        order.addProperty("commentscount", o.getAsJsonArray("_replies").size());
        JsonArray tickets = new JsonArray();
        for (JsonObject t : list("tickets")) {
            if (t.get("service_request_id").getAsLong() == o.get("id").getAsLong()) {
                tickets.add(strip(t));
            }
        }
        order.add("tickets", tickets);
        order.addProperty("ticketscount", tickets.size());
        order.addProperty("has_ticket", tickets.size() > 0 ? 1 : 0);
        return order;
    }

    private String label(Call c, String kind, int code) {
        JsonElement labels = state().getAsJsonObject(kind).get(String.valueOf(code));
        return labels == null ? String.valueOf(code) : labels.getAsJsonArray().get(c.arabic ? 1 : 0).getAsString();
    }

    // ---------------------------------------------------------------------------------------
    // Order state changes

    private void registerChanges() {
        post("confirm-order", c -> {
            JsonObject o = order(c, c.number("id"));
            requireStatus(o, "Only a new order can be accepted.", 20, 60);
            if (status(o) == 60 && o.has("_proposed_time")) {
                o.add("selected_time", o.remove("_proposed_time"));
            }
            accept(o, c);
            return render(c, o);
        });
        post("confirm-reassigned-order", c -> {
            JsonObject o = order(c, c.number("id"));
            requireSwitched(o);
            accept(o, c);
            return render(c, o);
        });
        post("cancel-reassigned-order", c -> {
            JsonObject o = order(c, c.number("id"));
            requireSwitched(o);
            o.addProperty("provider_id", Long.parseLong(str(o, "original_provider")));
            o.addProperty("is_switched", 0);
            return render(c, o);
        });
        post("cancel-order", c -> {
            JsonObject o = order(c, c.number("id"));
            requireStatus(o, "Only a new order can be rejected.", 20, 60);
            long category = c.number("category");
            if (list("cancel_reasons").stream().noneMatch(r -> r.get("id").getAsLong() == category)) {
                throw invalid("Please choose a reason.");
            }
            o.addProperty("status", 72);
            o.addProperty("cancellation_category", String.valueOf(category));
            o.addProperty("provider_cancel_reason", c.param("description"));
            return render(c, o);
        });
        post("change-order-time", c -> {
            JsonObject o = order(c, c.number("id"));
            requireStatus(o, "Only a new order can be rescheduled.", 20, 60);
            Matcher m = Pattern.compile("(\\d+)-(\\d+)-(\\d+)\\s+(\\d+):(\\d+)").matcher(ascii(String.valueOf(c.param("new_schedule"))));
            if (!m.find()) {
                throw invalid("Please choose a date and a time.");
            }
            LocalDateTime time = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)));
            if (!time.isAfter(LocalDateTime.now())) {
                throw invalid("The new time must be in the future.");
            }
            o.addProperty("_proposed_time", time.format(Seed.DATE_TIME));
            o.addProperty("status", 80);
            return render(c, o);
        });
        post("begin-order", c -> {
            JsonObject o = order(c, c.number("id"));
            requireStatus(o, "Only an accepted order can be started.", 30);
            if (collectAndReturn(o)) {
                throw invalid("A collect and return order starts when its item is collected.");
            }
            o.addProperty("status", 35);
            return render(c, o);
        });
        post("order-asset-gathered", c -> {
            JsonObject o = order(c, c.number("id"));
            requireStatus(o, "Only an accepted order's item can be collected.", 30);
            if (!collectAndReturn(o)) {
                throw invalid("Only a collect and return order has an item to collect.");
            }
            String serial = c.param("extra_serialnumber");
            if (serial == null || serial.trim().isEmpty()) {
                throw invalid("The serial number is required.");
            }
            o.addProperty("extra_serialnumber", serial.trim());
            o.addProperty("extra_comment", c.param("extra_comment"));
            o.addProperty("status", 36);
            return render(c, o);
        });
        post("complete-order", c -> {
            JsonObject o = order(c, c.number("id"));
            if (Boolean.parseBoolean(c.param("completed"))) {
                requireStatus(o, "Only a running order can be finished.", 35, 36);
                o.addProperty("status", 40);
                o.addProperty("completed_at", LocalDateTime.now().format(Seed.DATE_TIME));
                if (Boolean.parseBoolean(c.param("generate_awb")) && collectAndReturn(o)) {
                    o.addProperty("shipment_return", "AWB-R-" + o.get("id").getAsString());
                }
            } else {
                requireStatus(o, "This order can't be cancelled.", 30, 35, 36, 50, 80);
                o.addProperty("status", 45);
                o.addProperty("uncomplete_reason", c.param("description"));
                o.addProperty("cancellation_category", c.param("category"));
            }
            return new JsonPrimitive(true);
        });
        get("price-change-effect", c -> {
            JsonObject o = order(c, c.number("id"));
            requirePriceChange(o);
            double price = price(c.param("price"));
            double discount = o.get("discountamount").getAsDouble();
            JsonObject effect = new JsonObject();
            effect.addProperty("service_cost", money(o, price));
            effect.addProperty("discount", money(o, discount));
            effect.addProperty("subtotal", money(o, price - discount));
            effect.addProperty("cod_fee", money(o, Seed.codFee(o)));
            effect.addProperty("payable", money(o, Seed.payable(o, price)));
            int change = (int) Math.signum(price - o.get("original_price").getAsDouble());
            effect.addProperty("change_type", change);
            String[][] texts = {
                    {"The new price is lower than the original price.", "السعر الجديد أقل من السعر الأصلي."},
                    {"The price is unchanged.", "السعر لم يتغير."},
                    {"The new price is higher than the original price.", "السعر الجديد أعلى من السعر الأصلي."}};
            effect.addProperty("status_text", texts[change + 1][c.arabic ? 1 : 0]);
            return effect;
        });
        post("change-current-order-cost", c -> {
            JsonObject o = order(c, number(c.json, "id"));
            requirePriceChange(o);
            JsonObject change = object(c.json, "ServiceRequestPriceChange");
            String comment = str(change, "comment");
            if (comment == null || comment.trim().isEmpty()) {
                throw invalid("Please give the reason for the new price.");
            }
            double amount = change.has("amount") ? change.get("amount").getAsDouble() : 0;
            boolean increase = amount > o.get("original_price").getAsDouble();
            long type = number(change, "type");
            if (amount <= 0) {
                throw invalid("The price must be more than zero.");
            }
            if (type != (increase ? 10 : 20)) {
                throw invalid(increase ? "The new price is an increase." : "The new price is not an increase.");
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("id", nextId());
            entry.addProperty("type", type);
            entry.addProperty("amount", amount);
            entry.addProperty("comment", comment.trim());
            entry.addProperty("created_at", Seed.utcNow().format(Seed.DATE_TIME));
            o.getAsJsonArray("pricechanges").add(entry);
            o.addProperty("price_change_reason", comment.trim());
            o.addProperty("price_change_id", entry.get("id").getAsString());
            o.addProperty("cost", Seed.payable(o, amount));
            o.add("_previous_status", o.get("status"));
            o.addProperty("status", 50);
            return render(c, o);
        });
    }

    /** 20/60 → 30, with a collection AWB when asked for on a collect and return order. */
    private static void accept(JsonObject o, Call c) {
        o.addProperty("status", 30);
        if (Boolean.parseBoolean(c.param("generate_awb")) && collectAndReturn(o)) {
            o.addProperty("shipment_collect", "AWB-C-" + o.get("id").getAsString());
        }
    }

    private static void requireSwitched(JsonObject o) {
        if (status(o) != 20 || o.get("is_switched").getAsInt() != 1) {
            throw invalid("This order is not offered to you.");
        }
    }

    private static void requirePriceChange(JsonObject o) {
        requireStatus(o, "The price can only be changed while the order is running.", 35, 36);
    }

    private static void requireStatus(JsonObject o, String message, int... allowed) {
        for (int status : allowed) {
            if (status(o) == status) {
                return;
            }
        }
        throw invalid(message);
    }

    private static boolean collectAndReturn(JsonObject o) {
        return "collect_and_return".equals(str(o, "request_type"));
    }

    private static double price(String text) {
        try {
            return Double.parseDouble(ascii(String.valueOf(text)).replace(",", "").trim());
        } catch (NumberFormatException e) {
            throw invalid("The price must be a number.");
        }
    }

    private static String money(JsonObject o, double amount) {
        return str(o, "currency").toUpperCase(Locale.US) + " " + String.format(Locale.US, "%.2f", amount);
    }

    // ---------------------------------------------------------------------------------------
    // Personnel

    private void registerPersonnel() {
        get("employees", c -> employees(c, list("employees"), null));
        get("employees-working", c -> {
            JsonObject o = order(c, c.number("service_request_id"));
            return employees(c, team(o, true), null);
        });
        get("employees-standby", c -> {
            JsonObject o = order(c, c.number("service_request_id"));
            return employees(c, team(o, false), o);
        });
        post("give-job-employee", c -> {
            JsonObject assignment = object(c.json, "AssignPersonnel");
            JsonObject o = order(c, number(assignment, "service_request_id"));
            JsonArray members = assignment.has("team_members") && assignment.get("team_members").isJsonArray()
                    ? assignment.getAsJsonArray("team_members") : new JsonArray();
            JsonArray newTeam = new JsonArray();
            for (JsonElement member : members) {
                if (list("employees").stream().noneMatch(e -> str(e, "id").equals(member.getAsString()))) {
                    throw invalid("Unknown staff member " + member.getAsString() + ".");
                }
                newTeam.add(member.getAsString());
            }
            o.add("_team", newTeam);
            return employees(c, team(o, true), null);
        });
    }

    /** The employees on (or off) the order's team. */
    private List<JsonObject> team(JsonObject o, boolean on) {
        List<JsonObject> team = new ArrayList<>();
        for (JsonObject e : list("employees")) {
            if (o.getAsJsonArray("_team").contains(e.get("id")) == on) {
                team.add(e);
            }
        }
        return team;
    }

    /**
     * An EmployeesPage. With an order (the standby list), a person free that day on other running
     * or accepted orders is marked suggested.
     */
    private JsonObject employees(Call c, List<JsonObject> people, JsonObject order) {
        JsonArray data = new JsonArray();
        for (JsonObject e : people) {
            JsonObject person = strip(e).getAsJsonObject();
            List<JsonObject> worked = mine(c, o -> status(o) == 40 && o.getAsJsonArray("_team").contains(e.get("id")));
            person.addProperty("completed_requests", String.valueOf(worked.size()));
            boolean suggested = order != null && mine(c, o -> o != order && (status(o) == 30 || running(o))
                    && o.getAsJsonArray("_team").contains(e.get("id"))
                    && str(o, "selected_time").substring(0, 10).equals(str(order, "selected_time").substring(0, 10))).isEmpty();
            person.addProperty("suggested", suggested ? "1" : "0");
            data.add(person);
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
        return page;
    }

    // ---------------------------------------------------------------------------------------
    // Comments, tickets, notices and promo codes

    private void registerMessages() {
        get("order-replies", c -> strip(order(c, c.number("id")).get("_replies")));
        post("reply-to-order", c -> {
            JsonObject o = order(c, number(c.json, "request_id"));
            String body = str(object(c.json, "ServiceRequestComment"), "body");
            if (body == null || body.trim().isEmpty()) {
                throw invalid("The comment can't be empty.");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("id", nextId());
            reply.addProperty("body", body.trim());
            reply.addProperty("name", fullName(c.user));
            reply.add("avatar", c.user.get("image"));
            reply.addProperty("account_type", 20);
            reply.addProperty("created_at", Seed.utcNow().format(Seed.REPLY_TIME));
            o.getAsJsonArray("_replies").add(reply);
            JsonArray answer = new JsonArray();
            answer.add(reply.deepCopy());
            return answer;
        });
        get("complaints", c -> {
            List<JsonObject> tickets = myTickets(c);
            tickets.sort(Comparator.comparing((JsonObject t) -> str(t, "created_at"))
                    .thenComparing(t -> t.get("id").getAsLong()).reversed());
            JsonArray items = new JsonArray();
            for (JsonObject t : slice(tickets, c.page())) {
                items.add(strip(t));
            }
            JsonObject page = new JsonObject();
            page.add("tickets", items);
            page.add("meta", meta(tickets.size(), items.size(), c.page()));
            return page;
        });
        get("complaint-comments", c -> {
            JsonObject t = ticket(c, c.number("id"));
            JsonObject detail = strip(t).getAsJsonObject();
            detail.add("replies", strip(t.get("_replies")));
            return detail;
        });
        post("comment-on-complaint", c -> {
            JsonObject t = ticket(c, number(c.json, "ticket_id"));
            if (t.get("status").getAsInt() == 20) {
                throw invalid("This ticket is closed.");
            }
            String body = str(object(c.json, "TicketReply"), "body");
            if (body == null || body.trim().isEmpty()) {
                throw invalid("The reply can't be empty.");
            }
            LocalDateTime now = LocalDateTime.now();
            JsonObject message = new JsonObject();
            message.addProperty("text", body.trim());
            message.addProperty("name", fullName(c.user));
            message.add("avatar", c.user.get("image"));
            message.addProperty("day", now.format(Seed.CHAT_DAY));
            message.addProperty("time", now.format(Seed.CHAT_TIME));
            message.addProperty("account_type", 20);
            t.getAsJsonArray("_replies").add(message);
            t.addProperty("updated_at", Seed.utcNow().format(Seed.DATE_TIME));
            JsonArray answer = new JsonArray();
            answer.add(message.deepCopy());
            return answer;
        });
        get("get-latest-notices", c -> {
            List<JsonObject> notices = list("notices");
            notices.sort(Comparator.comparing((JsonObject n) -> str(n, "created_at"))
                    .thenComparing(n -> n.get("id").getAsLong()).reversed());
            JsonArray items = new JsonArray();
            for (JsonObject n : slice(notices, c.page())) {
                items.add(strip(n));
            }
            JsonObject page = new JsonObject();
            page.add("notifications", items);
            page.add("meta", meta(notices.size(), items.size(), c.page()));
            return page;
        });
        get("get-promo-code", c -> {
            for (JsonObject p : list("promo_codes")) {
                if (str(p, "_promotion_id").equals(c.param("promotion_id"))) {
                    return strip(p);
                }
            }
            throw notFound("Promo code not found.");
        });
    }

    private List<JsonObject> myTickets(Call c) {
        List<JsonObject> tickets = new ArrayList<>();
        for (JsonObject t : list("tickets")) {
            long orderId = t.get("service_request_id").getAsLong();
            if (!mine(c, o -> o.get("id").getAsLong() == orderId).isEmpty()) {
                tickets.add(t);
            }
        }
        return tickets;
    }

    private JsonObject ticket(Call c, long id) {
        for (JsonObject t : myTickets(c)) {
            if (t.get("id").getAsLong() == id) {
                return t;
            }
        }
        throw notFound("Ticket #" + id + " was not found.");
    }

    private JsonObject meta(int total, int itemCount, int page) {
        JsonObject meta = paging(total, page);
        meta.addProperty("itemCount", itemCount);
        return meta;
    }

    // ---------------------------------------------------------------------------------------
    // State helpers

    private JsonObject state() {
        return server.state();
    }

    /** The objects of a top-level array of the state (a new list of the live objects). */
    private List<JsonObject> list(String key) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : state().getAsJsonArray(key)) {
            items.add(e.getAsJsonObject());
        }
        return items;
    }

    private JsonObject user(int id) {
        for (JsonObject u : list("users")) {
            if (u.get("id").getAsInt() == id) {
                return u;
            }
        }
        throw new ApiError(401, "Unauthorized", "Missing or invalid access token.");
    }

    /** The caller's orders that pass the filter, by selected_time. */
    private List<JsonObject> mine(Call c, Predicate<JsonObject> filter) {
        long account = c.user.get("account_id").getAsLong();
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject o : list("orders")) {
            if (o.get("provider_id").getAsLong() == account && filter.test(o)) {
                orders.add(o);
            }
        }
        orders.sort(Comparator.comparing((JsonObject o) -> str(o, "selected_time")).thenComparing(o -> o.get("id").getAsLong()));
        return orders;
    }

    private JsonObject order(Call c, long id) {
        List<JsonObject> found = mine(c, o -> o.get("id").getAsLong() == id);
        if (found.isEmpty()) {
            throw notFound("Order #" + id + " was not found.");
        }
        return found.get(0);
    }

    private int perPage() {
        return state().get("per_page").getAsInt();
    }

    private <T> List<T> slice(List<T> all, int page) {
        int from = Math.min(all.size(), (page - 1) * perPage());
        return all.subList(from, Math.min(all.size(), from + perPage()));
    }

    private JsonObject paging(int total, int page) {
        JsonObject paging = new JsonObject();
        paging.addProperty("total", total);
        paging.addProperty("perPage", perPage());
        paging.addProperty("page", page);
        paging.addProperty("pages", (total + perPage() - 1) / perPage());
        return paging;
    }

    private long nextId() {
        long id = state().get("next_id").getAsLong();
        state().addProperty("next_id", id + 1);
        return id;
    }

    private static int status(JsonObject o) {
        return o.get("status").getAsInt();
    }

    private static String fullName(JsonObject u) {
        return str(u, "firstname") + " " + str(u, "lastname");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject object(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        if (e == null || !e.isJsonObject()) {
            throw invalid(key + " is required.");
        }
        return e.getAsJsonObject();
    }

    private static long number(JsonObject parent, String key) {
        try {
            return parent.get(key).getAsLong();
        } catch (RuntimeException e) {
            throw invalid(key + " must be a number.");
        }
    }

    /** A copy without the server's own "_" keys. */
    private static JsonElement strip(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    copy.add(entry.getKey(), strip(entry.getValue()));
                }
            }
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(strip(item));
            }
            return copy;
        }
        return e.deepCopy();
    }

    /** Turns any Unicode digits (e.g. Arabic-Indic) into ASCII ones. */
    private static String ascii(String text) {
        StringBuilder b = new StringBuilder();
        for (char ch : text.toCharArray()) {
            b.append(Character.isDigit(ch) ? (char) ('0' + Character.digit(ch, 10)) : ch);
        }
        return b.toString();
    }

    private static ApiError invalid(String message) {
        return new ApiError(422, "Data Validation Failed.", message);
    }

    private static ApiError notFound(String message) {
        return new ApiError(404, "Not Found", message);
    }
}
