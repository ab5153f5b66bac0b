// Stand-in for the bus API server that the app reaches at NetworkUtils.getJalronoPrefixHost() (its LOCAL environment).
// Serves the app's requests from the plain files in stubs/server/data. Run from the repository root:
//     java stubs/server/BusApiServer.java [port [dataDir]]
// The port defaults to 8765; the data directory may also be given as -Dbusapi.data=DIR.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The constructor reads every data file once, and after that handle() picks an endpoint by method
 * and path. search() stores a Search under a new token, and poll() and seatMap() look it up.
 * book() adds seat numbers to sold, which seatMap() then reports as booked for the same trip and
 * day. A Failure thrown by any endpoint or helper becomes the response's status and message.
 */
public class BusApiServer {

    /**
     * rgb holds the hex colour column of providers.txt and is read only by logo(); readyFrom is
     * the poll count from which poll() returns this provider's buses.
     */
    record Provider(String id, String name, String shortUrl, boolean isca, int rgb, int readyFrom) {}

    /**
     * One line of trips.txt. layout is null where that column is "-", and then seatMap() and
     * book() answer 404; departs and arrives are read by time() as hhmm.
     */
    record Trip(String provider, String id, String origin, String destination, String operator, String busType,
            boolean volvo, boolean ac, boolean sleeper, String departs, String arrives, int offset, String fareText,
            int ticketType, String comResp, String layout) {

        /** The fare in whole rupees; the answers give it as written in trips.txt. */
        int fare() {
            // Cuts towards zero, so "450.75" gives 450; a fare that is not a number throws
            // NumberFormatException, which handle() answers with status 500.
            return (int) Double.parseDouble(fareText);
        }

        boolean runs(String from, String to) {
            // Only the asked cities are trimmed here, since rows() already trimmed the trip's own.
            // The match ignores case, so "delhi" finds a trip from "Delhi".
            return origin.equalsIgnoreCase(from.trim()) && destination.equalsIgnoreCase(to.trim());
        }
    }

    /**
     * sold marks a seat as booked in layouts.txt itself ("B"), on every day and apart from the
     * sold map; fareAdded is added to the trip's whole-rupee fare.
     */
    record Seat(String deck, String number, int column, int row, boolean sleeper, int fareAdded, boolean vertical,
            String reservedFor, boolean sold) {}

    /** One search: the query the token stands for, and how often it was polled. */
    static final class Search {
        final String origin, destination;
        final LocalDate leave;
        final int adults;
        final List<String> providers;
        /**
         * Counts the poll requests for this token from zero; poll() raises it before comparing it
         * with each provider's readyFrom.
         */
        int polls;

        Search(String origin, String destination, LocalDate leave, int adults, List<String> providers) {
            this.origin = origin;
            this.destination = destination;
            this.leave = leave;
            this.adults = adults;
            this.providers = providers;
        }
    }

    /** Ends a request with an error status and message. */
    static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /**
     * STRICT with uuuu rejects a day the month does not have instead of moving it into the next
     * month; the same pattern formats booking references and sold keys.
     */
    static final DateTimeFormatter LEAVE = DateTimeFormatter.ofPattern("ddMMuuuu").withResolverStyle(ResolverStyle.STRICT);
    static final DateTimeFormatter TRAVEL = DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT);
    /**
     * English names keep the booking pages the same whatever the machine's default locale is.
     */
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("EEE, dd MMM uuuu", Locale.ENGLISH);
    /**
     * matches() needs the whole path, and the group is the provider id, made of letters, digits or
     * underscores.
     */
    static final Pattern LOGO = Pattern.compile("/img/providers/provider_large_(\\w+)\\.gif");

    final List<String> cities = new ArrayList<>();
    /**
     * Kept in providers.txt order, which is the order search() lists providers in.
     */
    final Map<String, Provider> providers = new LinkedHashMap<>();
    final List<Trip> trips = new ArrayList<>();
    /**
     * Seats by layout name, in file order, which is the order seatMap() lists them in.
     */
    final Map<String, List<Seat>> layouts = new HashMap<>();
    /**
     * Keyed by trip id alone, so trips of different providers that share an id also share pickup
     * points.
     */
    final Map<String, List<Map<String, Object>>> pickups = new HashMap<>();
    final List<Map<String, Object>> rates = new ArrayList<>();

    // Requests are handled one at a time on the server's own thread, so this state needs no locks.
    final Map<String, Search> searches = new HashMap<>();
    /** Seats sold here, keyed by provider/tripId/ddMMyyyy: a booking holds for that trip on that day. */
    final Map<String, Set<String>> sold = new HashMap<>();
    /**
     * The fields of each install POST; installId is the list size after adding, so 1, 2, 3 and so
     * on.
     */
    final List<Map<String, String>> installs = new ArrayList<>();
    final Random random = new Random();
    /**
     * Counts bookings since start-up; book() raises it before formatting, so the first reference
     * ends in 0001.
     */
    int bookings;

    public static void main(String[] args) throws Exception {
        // Set before any AWT class is loaded, so logo() can build images on a machine without a
        // display.
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        BusApiServer api = new BusApiServer(dataDir(args));
        // Bound to the loopback address, so only this machine can connect; port 0 lets the system
        // choose one, and the printed address shows the port it chose.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::handle);
        server.start();
        System.out.println("BusApiServer listening on http://localhost:" + server.getAddress().getPort());
    }

    /** The second argument, -Dbusapi.data, the data folder beside this source file, or stubs/server/data. */
    static Path dataDir(String[] args) throws IOException {
        // An explicit second argument is taken without checking for trips.txt; a wrong folder
        // fails later, when the constructor reads its files.
        if (args.length > 1) {
            return Paths.get(args[1]);
        }
        List<Path> candidates = new ArrayList<>();
        if (System.getProperty("busapi.data") != null) {
            candidates.add(Paths.get(System.getProperty("busapi.data")));
        }
        // The launcher's arguments include the source path, so the data folder beside it is found
        // even when the server starts from another directory; where the platform gives no
        // arguments, this adds nothing.
        for (String arg : ProcessHandle.current().info().arguments().orElse(new String[0])) {
            if (arg.endsWith("BusApiServer.java")) {
                candidates.add(Paths.get(arg).toAbsolutePath().resolveSibling("data"));
            }
        }
        candidates.add(Paths.get("stubs", "server", "data"));
        // Candidates are tried in order, and the first one holding a trips.txt file wins.
        for (Path candidate : candidates) {
            if (Files.isRegularFile(candidate.resolve("trips.txt"))) {
                return candidate;
            }
        }
        throw new FileNotFoundException("No data folder found; pass it as the second argument");
    }

    /**
     * Providers and layouts are read before trips because every trip is checked against them; a
     * bad number or a wrong field count stops start-up with an exception.
     */
    BusApiServer(Path dir) throws IOException {
        for (String[] r : rows(dir, "cities.txt", 1)) {
            cities.add(r[0]);
        }
        for (String[] r : rows(dir, "providers.txt", 6)) {
            providers.put(r[0], new Provider(r[0], r[1], r[2], Boolean.parseBoolean(r[3]), Integer.parseInt(r[4], 16),
                    Integer.parseInt(r[5])));
        }
        for (String[] r : rows(dir, "layouts.txt", 10)) {
            layouts.computeIfAbsent(r[0], k -> new ArrayList<>()).add(new Seat(r[1], r[2], Integer.parseInt(r[3]),
                    Integer.parseInt(r[4]), r[5].equals("sleeper"), Integer.parseInt(r[6]), Boolean.parseBoolean(r[7]),
                    r[8], r[9].equals("B")));
        }
        for (String[] r : rows(dir, "trips.txt", 16)) {
            // A trip naming an unknown provider or layout stops start-up; "-" means the trip has
            // no seat map.
            if (!providers.containsKey(r[0]) || !(r[15].equals("-") || layouts.containsKey(r[15]))) {
                throw new IOException("trips.txt: unknown provider or layout in " + String.join("|", r));
            }
            trips.add(new Trip(r[0], r[1], r[2], r[3], r[4], r[5], r[6].equals("Y"), r[7].equals("Y"), r[8].equals("Y"),
                    r[9], r[10], Integer.parseInt(r[11]), r[12], Integer.parseInt(r[13]), r[14],
                    r[15].equals("-") ? null : r[15]));
        }
        for (String[] r : rows(dir, "pickups.txt", 8)) {
            // The phone column is split at ';' into a list, and the time is sent under both "time"
            // and "pickupTime".
            pickups.computeIfAbsent(r[0], k -> new ArrayList<>()).add(object("locality", r[1], "address", r[2],
                    "landmark", r[3], "pickUpId", r[4], "providerPickupId", r[5], "phone", List.of(r[6].split(";")),
                    "time", r[7], "pickupTime", r[7]));
        }
        for (String[] r : rows(dir, "currency-rates.txt", 3)) {
            rates.add(object("code", r[0], "symbol", r[1], "rate", Double.parseDouble(r[2])));
        }
    }

    /** The '|'-separated fields of each line that is neither blank nor a '#' comment. */
    static List<String[]> rows(Path dir, String file, int fields) throws IOException {
        List<String[]> rows = new ArrayList<>();
        // A missing file throws, so all six data files must exist.
        for (String line : Files.readAllLines(dir.resolve(file), UTF_8)) {
            // Only a '#' in the first column marks a comment; an indented '#' is read as data.
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // The -1 limit keeps trailing empty cells, so "a|b|" has three fields; without it a
            // line ending in an empty cell would fail the count check.
            String[] cells = line.split("\\|", -1);
            if (cells.length != fields) {
                throw new IOException(file + ": expected " + fields + " fields in: " + line);
            }
            for (int i = 0; i < cells.length; i++) {
                cells[i] = cells[i].trim();
            }
            rows.add(cells);
        }
        return rows;
    }

    // ---------------------------------------------------------------------------------------------
    // Dispatch

    void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        // The body is read before dispatch, but only POST bodies are parsed into fields, so the
        // GET endpoints receive null fields.
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> fields = method.equals("POST") ? fields(body) : null;
        StringBuilder line = new StringBuilder(method).append(' ').append(path);
        if (query != null) {
            line.append('?').append(query);
        }
        if (fields != null) {
            line.append(" fields:");
            fields.forEach((k, v) -> line.append(' ').append(k).append('=').append(v));
            if (fields.isEmpty() && !body.isEmpty()) {
                line.append(" (none; body: ").append(body).append(')');
            }
        }
        // Line breaks from the query or body are replaced so that each request logs as one line.
        System.out.println(line.toString().replaceAll("[\\r\\n]+", " "));
        try {
            // Parsed inside the try so that a malformed query is answered with 400.
            Map<String, String> q = query(query);
            boolean get = method.equals("GET");
            Matcher logo = LOGO.matcher(path);
            if (get && path.equals("/action/content/city")) {
                send(exchange, 200, "application/json", json(cities(q)));
            } else if (get && path.equals("/api/buses/search")) {
                send(exchange, 200, "application/json", json(search(q)));
            } else if (get && path.startsWith("/api/buses/search/poll/")) {
                // 23 is the length of "/api/buses/search/poll/"; the rest of the path is the
                // token, and an empty one gets 404 from poll().
                send(exchange, 200, "application/json", json(poll(path.substring(23), q)));
            } else if (get && path.equals("/api/buses/SeatMapByTripId")) {
                send(exchange, 200, "application/json", json(seatMap(q)));
            } else if (get && path.equals("/redirect.ixi")) {
                send(exchange, 200, "text/html", bookingPage(q));
            } else if (method.equals("POST") && path.equals("/redirect.ixi")) {
                send(exchange, 200, "text/html", book(q, fields));
            } else if (get && logo.matches()) {
                send(exchange, 200, "image/gif", logo(logo.group(1)));
            } else if (get && path.equals("/rest/ads/bbc")) {
                send(exchange, 200, "application/json", json(cityDeal(q)));
            } else if (method.equals("POST") && path.equals("/ixi-api/appInstalls/install")) {
                send(exchange, 200, "application/json", json(install(fields)));
            } else if (get && path.equals("/api/currency/rates")) {
                send(exchange, 200, "application/json", json(rates));
            } else {
                throw new Failure(404, "No such resource: " + method + " " + path);
            }
        } catch (Failure f) {
            // Failures on /redirect.ixi are answered as an HTML page, and all others as {"error":
            // message}. Other runtime exceptions, such as a bad number in the data files, are
            // printed and answered with 500; an IOException while sending goes out to the
            // HttpServer.
            if (path.equals("/redirect.ixi")) {
                send(exchange, f.status, "text/html", page("Booking not possible", "<p>" + esc(f.getMessage()) + "</p>"));
            } else {
                send(exchange, f.status, "application/json", json(object("error", f.getMessage())));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", json(object("error", String.valueOf(e))));
        }
    }

    static void send(HttpExchange exchange, int status, String type, Object body) throws IOException {
        // Byte arrays (the GIF logos) are sent as they are, and anything else as UTF-8 text; only
        // text types get a charset. A length of 0 makes HttpServer use chunked encoding, which
        // still carries an empty body.
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type.startsWith("image") ? type : type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Endpoints

    /** The "City,State" entries whose city starts with the value, in any case. */
    List<String> cities(Map<String, String> q) {
        // A missing value gives an empty prefix, which matches every city. Locale.ROOT keeps
        // lowercasing the same on every machine.
        String prefix = q.getOrDefault("value", "").trim().toLowerCase(Locale.ROOT);
        List<String> found = new ArrayList<>();
        for (String city : cities) {
            if (city.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                found.add(city);
            }
        }
        return found;
    }

    /**
     * All four parameters are checked before anything is stored. A provider is listed when it has
     * any trip on the route; the leave date does not filter trips.
     */
    Map<String, Object> search(Map<String, String> q) throws Failure {
        String origin = required(q, "origin");
        String destination = required(q, "destination");
        LocalDate leave = date(q.get("leave"), LEAVE, "leave");
        int adults = positive(q.get("adults"), "adults");
        Map<String, Object> running = new LinkedHashMap<>();
        List<String> ids = new ArrayList<>();
        for (Provider p : providers.values()) {
            if (!trips(p.id(), origin, destination).isEmpty()) {
                ids.add(p.id());
                // Each provider is keyed "p" plus its id, so id 7 becomes "p7".
                running.put("p" + p.id(), object("id", p.id(), "name", p.name(), "shortURL", p.shortUrl(), "isca", p.isca()));
            }
        }
        // A non-negative random long in hex followed by the count of earlier searches in hex, so
        // "1f3a" and 2 give "1f3a2"; searches are kept until the server stops.
        String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(searches.size());
        searches.put(token, new Search(origin.trim(), destination.trim(), leave, adults, ids));
        return object("searchToken", token, "providers", running);
    }

    /** A provider is ready from its first answering poll of the token on (providers.txt). */
    Map<String, Object> poll(String token, Map<String, String> q) throws Failure {
        Search search = searches.get(token);
        if (search == null) {
            throw new Failure(404, "Unknown searchToken " + token);
        }
        String asked = required(q, "providers");
        // Raised before the checks, so the first poll counts as 1: a provider with readyFrom 3 is
        // skipped on polls 1 and 2 and answered from poll 3 on, each time with its full bus list.
        search.polls++;
        List<String> ready = new ArrayList<>();
        Map<String, Object> results = new LinkedHashMap<>();
        for (String id : asked.split(",")) {
            id = id.trim();
            Provider provider = providers.get(id);
            // Empty ids and repeats in the list are skipped. An id not in providers.txt is treated
            // as ready at once and gets an empty bus list, since every trip's provider was checked
            // at start-up.
            if (id.isEmpty() || ready.contains(id) || (provider != null && search.polls < provider.readyFrom())) {
                continue;
            }
            ready.add(id);
            List<Object> buses = new ArrayList<>();
            for (Trip trip : trips(id, search.origin, search.destination)) {
                buses.add(bus(trip));
            }
            results.put(id, buses);
        }
        return object("providers", ready, "newResults", results);
    }

    Map<String, Object> bus(Trip t) {
        // Numbers and flags go out as strings; isSleeper is "2" for a sleeper and "1" otherwise,
        // and a trip without pickups gets an empty list.
        return object("departureTime", t.departs(), "arrivalTime", t.arrives(), "operatorName", t.operator(),
                "busId", t.id(), "busType", t.busType(), "fare", t.fareText(),
                "ticketType", String.valueOf(t.ticketType()), "isVolvo", t.volvo() ? "1" : "0", "isAC", t.ac() ? "1" : "0",
                "isSleeper", t.sleeper() ? "2" : "1", "comResp", t.comResp(), "offset", String.valueOf(t.offset()),
                "pickupPoints", pickups.getOrDefault(t.id(), List.of()));
    }

    /**
     * The token supplies only the leave date, so the trip may be on any route. A seat is "B" when
     * layouts.txt marks it sold or book() sold it for this trip and day, and "A" otherwise.
     */
    Map<String, Object> seatMap(Map<String, String> q) throws Failure {
        Search search = searches.get(required(q, "searchToken"));
        if (search == null) {
            throw new Failure(404, "Unknown searchToken " + q.get("searchToken"));
        }
        Trip trip = trip(required(q, "provider"), required(q, "tripId"));
        if (trip.layout() == null) {
            throw new Failure(404, "Trip " + trip.id() + " has no seat map");
        }
        // A day with no bookings reads as an empty set without adding a key to sold.
        Set<String> taken = sold.getOrDefault(soldKey(trip, search.leave), Set.of());
        List<Object> lower = new ArrayList<>();
        List<Object> upper = new ArrayList<>();
        // Deck "U" goes to the upper deck and any other value to the lower. seatFare is the
        // truncated trip fare plus the seat's extra, so fare "450.5" with fareAdded 50 gives 500.
        for (Seat s : layouts.get(trip.layout())) {
            (s.deck().equals("U") ? upper : lower).add(object("seatNumber", s.number(), "column", s.column(),
                    "row", s.row(), "seatType", s.sleeper() ? "sleeper" : "seater",
                    "seatStatus", s.sold() || taken.contains(s.number()) ? "B" : "A", "seatFare", trip.fare() + s.fareAdded(),
                    "verticalBerth", String.valueOf(s.vertical()), "reservedFor", s.reservedFor()));
        }
        Map<String, Object> map = object("lowerDeck", lower);
        // upperDeck is left out when the layout has no "U" seats.
        if (!upper.isEmpty()) {
            map.put("upperDeck", upper);
        }
        map.put("pickupPoints", pickups.getOrDefault(trip.id(), List.of()));
        return map;
    }

    /** The provider's page for the bus asked: fare per seat times the seats asked. */
    String bookingPage(Map<String, String> q) throws Failure {
        // Checks the trip, date and adults but not the seats or layout; the price is adults times
        // the truncated fare, so 3 adults at 450 give 1350.
        Trip trip = trip(required(q, "provider"), required(q, "busId"));
        LocalDate leave = date(q.get("leave"), LEAVE, "leave");
        int adults = positive(q.get("adults"), "adults");
        Provider p = providers.get(trip.provider());
        return page(p.name() + ": book your bus", "<p>Sold by " + esc(p.name()) + " (" + esc(p.shortUrl()) + ")</p>"
                + describe(trip, leave) + "<p>Seats: " + adults + " &times; Rs. " + trip.fare() + "</p>"
                + "<p><b>Price: Rs. " + adults * trip.fare() + "</b></p>");
    }

    /** Books the seats of the native-booking form, if they are all free and the contact is given. */
    String book(Map<String, String> q, Map<String, String> fields) throws Failure {
        // Checks run in order: trip, date, the three JSON fields, contact, at least one seat, seat
        // map. Then every seat is checked before any is recorded, so a rejected request books
        // none.
        Trip trip = trip(required(q, "provider"), required(q, "busId"));
        LocalDate leave = date(q.get("leave"), LEAVE, "leave");
        Map<?, ?> pickup = jsonObject(fields, "pickup");
        Map<?, ?> seats = jsonObject(fields, "seats");
        Map<?, ?> user = jsonObject(fields, "user");
        if (!(user.get("email") instanceof String email) || email.isBlank()
                || !(user.get("mobile") instanceof String mobile) || mobile.isBlank()) {
            throw new Failure(400, "The contact email and mobile number are needed");
        }
        if (seats.isEmpty()) {
            throw new Failure(400, "No seat was chosen");
        }
        if (trip.layout() == null) {
            throw new Failure(404, "Trip " + trip.id() + " has no seat map");
        }
        // Made here so that the seats added below are kept for this trip and day.
        Set<String> taken = sold.computeIfAbsent(soldKey(trip, leave), k -> new HashSet<>());
        Map<String, Seat> byNumber = new HashMap<>();
        for (Seat s : layouts.get(trip.layout())) {
            byNumber.put(s.number(), s);
        }
        int total = 0;
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<?, ?> e : seats.entrySet()) {
            Seat seat = byNumber.get(String.valueOf(e.getKey()));
            if (seat == null) {
                throw new Failure(400, "Bus " + trip.id() + " has no seat " + e.getKey());
            }
            if (seat.sold() || taken.contains(seat.number())) {
                throw new Failure(409, "Seat " + seat.number() + " is already booked");
            }
            // A seat's value may be an object with a "name"; any other value shows as "null" on
            // the page.
            Object name = e.getValue() instanceof Map<?, ?> m ? m.get("name") : null;
            // Each seat costs the truncated fare plus its extra, so fare 400 with seats adding 0
            // and 50 totals 850.
            total += trip.fare() + seat.fareAdded();
            rows.append("<li>Seat ").append(esc(seat.number())).append(": ").append(esc(String.valueOf(name)))
                    .append(", Rs. ").append(trip.fare() + seat.fareAdded()).append("</li>");
        }
        // Seats are recorded only after all of them passed the checks above; a seat named twice in
        // the JSON is one map key and counts once.
        for (Object number : seats.keySet()) {
            taken.add(String.valueOf(number));
        }
        // "JB", the leave date as ddMMyyyy and the counter padded to four digits; past 9999 the
        // counter grows to five digits.
        String reference = "JB" + leave.format(LEAVE) + String.format("%04d", ++bookings);
        Provider p = providers.get(trip.provider());
        // PickupName is read from the pickup object and shows as "null" when absent; the contact
        // was checked above to be non-blank text.
        return page("Booking confirmed", "<p>Booking reference: <b id=\"reference\">" + reference + "</b></p>"
                + "<p>Sold by " + esc(p.name()) + "</p>" + describe(trip, leave) + "<ul>" + rows + "</ul>"
                + "<p>Pickup: " + esc(String.valueOf(pickup.get("PickupName"))) + "</p>"
                + "<p>Contact: " + esc(email) + ", " + esc(mobile) + "</p>"
                + "<p><b>Total: Rs. <span id=\"total\">" + total + "</span></b></p>");
    }

    /** A one-colour placeholder logo in the provider's colour. */
    byte[] logo(String id) throws Failure, IOException {
        // The id comes from the LOGO pattern, and an id not in providers.txt gets 404.
        Provider p = providers.get(id);
        if (p == null) {
            throw new Failure(404, "Unknown provider " + id);
        }
        // The casts keep the low byte of each shift, so 0x3366CC gives red 0x33, green 0x66 and
        // blue 0xCC.
        byte[] r = {(byte) (p.rgb() >> 16)};
        byte[] g = {(byte) (p.rgb() >> 8)};
        byte[] b = {(byte) p.rgb()};
        // A 1-bit palette holding that one colour; new pixels are index 0, so the whole 120 by 40
        // image is the provider's colour.
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(1, 1, r, g, b));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }

    /** The route's deal with its average fare; a route with no trips has no "data". */
    Map<String, Object> cityDeal(Map<String, String> q) throws Failure {
        // travelDate is checked only when given, and it is used only in the links, not to pick
        // trips.
        String origin = required(q, "origin");
        String destination = required(q, "destination");
        String travelDate = q.get("travelDate");
        if (travelDate != null) {
            date(travelDate, TRAVEL, "travelDate");
        }
        List<Trip> route = trips(null, origin, destination);
        if (route.isEmpty()) {
            // An empty object, with no "data" key.
            return object();
        }
        int sum = 0;
        for (Trip t : route) {
            sum += t.fare();
        }
        // The cities are written as trips.txt spells them, not as they were asked.
        Trip first = route.get(0);
        String search = "from=" + encode(first.origin()) + "&to=" + encode(first.destination())
                + (travelDate == null ? "" : "&date=" + travelDate);
        // avgPrice rounds the mean of the truncated fares: 400, 450 and 501 sum to 1351, and
        // 1351/3 = 450.33 rounds to 450.
        return object("data", object("originCity", first.origin(), "destinationCity", first.destination(),
                "avgPrice", Math.round((float) sum / route.size()), "link", "https://rideshare.example/search?" + search,
                "deeplink", "rideshare://search?" + search, "appinstalllink", "https://rideshare.example/install?" + search));
    }

    Map<String, Object> install(Map<String, String> fields) throws Failure {
        // Reached only for POST, so fields is never null here; a body that yields no fields gets
        // 400.
        if (fields.isEmpty()) {
            throw new Failure(400, "No install fields");
        }
        installs.add(fields);
        return object("status", "ok", "installId", installs.size());
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    /** The trips of the provider (any when null) on the route, city names in any case. */
    List<Trip> trips(String provider, String origin, String destination) {
        // A null provider matches trips of every provider; the results keep trips.txt order.
        List<Trip> found = new ArrayList<>();
        for (Trip t : trips) {
            if ((provider == null || t.provider().equals(provider)) && t.runs(origin, destination)) {
                found.add(t);
            }
        }
        return found;
    }

    Trip trip(String provider, String id) throws Failure {
        // The first matching line of trips.txt wins if a provider repeats an id.
        for (Trip t : trips) {
            if (t.provider().equals(provider) && t.id().equals(id)) {
                return t;
            }
        }
        throw new Failure(404, "Provider " + provider + " has no trip " + id);
    }

    static String soldKey(Trip trip, LocalDate leave) {
        // Provider "7" and trip "A12" give "7/A12/" followed by the ddMMyyyy day; seatMap() and
        // book() meet on this key through the leave date.
        return trip.provider() + "/" + trip.id() + "/" + leave.format(LEAVE);
    }

    static String describe(Trip t, LocalDate leave) {
        return "<p>" + esc(t.operator()) + ", " + esc(t.busType()) + " (bus " + esc(t.id()) + ")</p><p>" + esc(t.origin())
                + " to " + esc(t.destination()) + " on " + leave.format(SHOWN) + ", departs " + time(t.departs())
                + ", arrives " + time(t.arrives()) + "</p>";
    }

    static String time(String hhmm) {
        // "0930" gives "09:30"; a value shorter than two characters throws and is answered with
        // 500.
        return hhmm.substring(0, 2) + ":" + hhmm.substring(2);
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        // '&' is replaced first so that the entities added by the later replacements are not
        // escaped again. Single quotes are left as they are, and the pages put their attributes in
        // double quotes.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String encode(String s) {
        return URLEncoder.encode(s, UTF_8);
    }

    static String required(Map<String, String> q, String name) throws Failure {
        // Blank counts as missing; a present value is returned untrimmed.
        String value = q.get(name);
        if (value == null || value.isBlank()) {
            throw new Failure(400, "Missing parameter " + name);
        }
        return value;
    }

    static LocalDate date(String value, DateTimeFormatter format, String name) throws Failure {
        try {
            // null is parsed as empty text, so a missing date fails as malformed, with 400.
            return LocalDate.parse(value == null ? "" : value, format);
        } catch (DateTimeParseException e) {
            throw new Failure(400, "Malformed " + name + ": " + value);
        }
    }

    static int positive(String value, String name) throws Failure {
        try {
            // Zero, negative, non-numeric and out-of-range values all end in the 400 below.
            int n = Integer.parseInt(value == null ? "" : value.trim());
            if (n > 0) {
                return n;
            }
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new Failure(400, "Malformed " + name + ": " + value);
    }

    static Map<String, String> query(String raw) throws Failure {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    // A pair without '=' gets an empty value, and a repeated name keeps its last
                    // value. URLDecoder turns '+' into a space and throws on a bad % escape, which
                    // is answered with 400.
                    q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                } catch (IllegalArgumentException e) {
                    throw new Failure(400, "Malformed query: " + pair);
                }
            }
        }
        return q;
    }

    /**
     * A POST body's fields. The booking form comes as pickup=JSON&seats=JSON&user=JSON with the JSON not
     * encoded, so it is cut at those names; a value is decoded only when it starts with '%'. Any other body
     * is read as an ordinary url-encoded form.
     */
    static Map<String, String> fields(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        int seats = body.indexOf("&seats=");
        int user = body.lastIndexOf("&user=");
        // "pickup=" is 7 characters, "&seats=" 7 and "&user=" 6, so each substring is the text
        // between the names. seats is the first "&seats=" and user the last "&user=", and they
        // must come in that order.
        if (body.startsWith("pickup=") && seats > 0 && user > seats) {
            fields.put("pickup", formValue(body.substring(7, seats)));
            fields.put("seats", formValue(body.substring(seats + 7, user)));
            fields.put("user", formValue(body.substring(user + 6)));
            return fields;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or with an empty name are dropped.
            if (eq > 0) {
                fields.put(decodeLeniently(pair.substring(0, eq)), decodeLeniently(pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    static String formValue(String value) {
        // Unencoded JSON is kept as it is, so a '+' in it does not become a space; a leading '%'
        // is taken to mean the whole value was encoded.
        return value.startsWith("%") ? decodeLeniently(value) : value;
    }

    static String decodeLeniently(String value) {
        try {
            // A bad % escape leaves the text as it came rather than failing the request.
            return URLDecoder.decode(value, UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    static Map<?, ?> jsonObject(Map<String, String> fields, String name) throws Failure {
        try {
            // A missing field, unreadable JSON or a value that is not an object, such as an array
            // or a string, ends in 400. A NumberFormatException from a bad unicode escape is an
            // IllegalArgumentException, so it is caught here too.
            if (fields.get(name) != null && new JsonReader(fields.get(name)).document() instanceof Map<?, ?> m) {
                return m;
            }
        } catch (IllegalArgumentException ignored) {
            // answered below
        }
        throw new Failure(400, "The form field " + name + " is not a JSON object");
    }

    /** A map of the given key, value pairs, in order. */
    static Map<String, Object> object(Object... pairs) {
        // A later pair with the same key replaces the value but keeps the first position. An odd
        // count or a non-String key throws.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** JSON text of maps, collections, strings, numbers, booleans and null. */
    static String json(Object value) {
        if (value instanceof Map<?, ?> map) {
            StringBuilder b = new StringBuilder("{");
            // Keys are written with String.valueOf. A comma goes before every entry but the first,
            // since until then the builder holds just the opening bracket.
            map.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(json(String.valueOf(k))).append(':').append(json(v)));
            return b.append('}').toString();
        }
        if (value instanceof Collection<?> list) {
            StringBuilder b = new StringBuilder("[");
            list.forEach(v -> b.append(b.length() > 1 ? "," : "").append(json(v)));
            return b.append(']').toString();
        }
        if (value instanceof String s) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    // Characters below 0x20 become a six-character unicode escape, so a tab
                    // becomes a backslash, 'u' and 0009.
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            return b.append('"').toString();
        }
        // Numbers, booleans and null print through String.valueOf, so a Double shows as 12.0; any
        // other object prints its toString unquoted.
        return String.valueOf(value);
    }

    /** A small JSON reader for the booking form: objects, arrays, strings, numbers, true, false, null. */
    static final class JsonReader {
        final String s;
        /**
         * The read position that every method advances.
         */
        int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object document() {
            Object value = value();
            skip();
            // Any text after the first value other than whitespace is rejected.
            if (i != s.length()) {
                throw new IllegalArgumentException("Trailing text at " + i);
            }
            return value;
        }

        Object value() {
            skip();
            if (i >= s.length()) {
                throw new IllegalArgumentException("Unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                // take() handles the empty object; after a comma a key string is required, so a
                // trailing comma fails.
                if (!take('}')) {
                    do {
                        skip();
                        String key = string();
                        expect(':');
                        map.put(key, value());
                    } while (take(','));
                    expect('}');
                }
                return map;
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                if (!take(']')) {
                    do {
                        list.add(value());
                    } while (take(','));
                    expect(']');
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            int start = i;
            // The scan takes only number characters and the letters of true, false and null, so a
            // word such as "nul" or "1e" fails in parseDouble with IllegalArgumentException. Every
            // number comes back as a Double, so 12 gives 12.0.
            while (i < s.length() && "+-.0123456789eEtrufalsn".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String word = s.substring(start, i);
            switch (word) {
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                case "null": return null;
                default:
                    try {
                        return Double.parseDouble(word);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("Bad value at " + start);
                    }
            }
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            // A string with no closing quote stops at the end of the text and fails in expect().
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\' && i < s.length()) {
                    char e = s.charAt(i++);
                    // Four hex digits are read as one char. Other escapes map n, t, r, b and f,
                    // and otherwise give the escaped character itself, so a backslash before '/'
                    // gives '/'.
                    if (e == 'u' && i + 4 <= s.length()) {
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    } else {
                        b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                    }
                } else {
                    b.append(c);
                }
            }
            expect('"');
            return b.toString();
        }

        void skip() {
            // Character.isWhitespace accepts more characters than the four whitespace characters
            // of JSON.
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        boolean take(char c) {
            skip();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        void expect(char c) {
            if (!take(c)) {
                throw new IllegalArgumentException("Expected " + c + " at " + i);
            }
        }
    }
}
