/*
 * Stand-in of the app's backend server, which can't be had here. It answers every URL the app
 * posts to (Const.BASE_URL + "<constant name>") from in-memory state seeded by catalogue.txt, so
 * the app and its tests have a working shop to talk to. Run from the project folder:
 *   java stubs/server/StoreServer.java [port]      (default 8080, binds 127.0.0.1)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * In-memory shop backend. POST /<url constant name> with form-urlencoded UTF-8 fields answers
 * {"status":"ok"|"error","msg":"...","record":[...]} (plus "url" on an online checkout).
 * GET /img/<name>.png serves the placeholder pictures and GET /pay/<ref> the online payment page.
 * Files are read from stubs/server/ under the working folder.
 */
public class StoreServer {

    static final int PAGE_SIZE = 4;
    static final File DIR = new File("stubs/server");

    static class User {
        String id, name, mobile, email, password, token = "";
    }

    static class CartLine {
        String id, user, product;
        int qty;
    }

    static class Fav {
        String id, user, product;
    }

    static class Address {
        String id, user;
        Map<String, String> f = new HashMap<>();
    }

    /** One ordered cart line; billing and shipping hold the address lines as they were at checkout. */
    static class Order {
        String id, no, user, product, heading, image, status, date, payMode, billing, shipping, ref;
        int qty, price;
    }

    static class Return {
        String id, order, reason, details;
    }

    static class Review {
        String id, user, product, ratings, subject, message;
    }

    static class Noti {
        String id, user, heading, text, image;
        boolean open, received;
    }

    static class Comment {
        String id, user, blog, message;
    }

    /** The posted form fields, the Host the request was sent to and the user named by user_id. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        String host;
        User user;

        String get(String key) {
            return p.getOrDefault(key, "");
        }

        String img(String name) {
            return "http://" + host + "/img/" + name + ".png";
        }
    }

    final HttpServer http;
    final Map<String, List<Map<String, String>>> cat = new HashMap<>();
    final Map<String, Integer> seq = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<CartLine> cart = new ArrayList<>();
    final List<Fav> favs = new ArrayList<>();
    final List<Address> addresses = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Return> returns = new ArrayList<>();
    final List<Review> reviews = new ArrayList<>();
    final List<Noti> notis = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Store stand-in listening on http://127.0.0.1:" + port + "/");
    }

    /** Loads the catalogue and starts serving on 127.0.0.1:port. */
    public static StoreServer start(int port) {
        try {
            return new StoreServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    StoreServer(int port) throws IOException {
        for (String line : Files.readAllLines(new File(DIR, "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|", -1);
            Map<String, String> row = new HashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                row.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
            cat.computeIfAbsent(parts[0], k -> new ArrayList<>()).add(row);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = new Req();
            r.host = ex.getRequestHeaders().getFirst("Host");
            if (r.host == null) {
                r.host = "127.0.0.1:" + http.getAddress().getPort();
            }
            if (path.startsWith("/img/")) {
                File f = new File(DIR, "img/" + new File(path).getName());
                if (f.isFile()) {
                    send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (path.startsWith("/pay/")) {
                String page = payPage(path.substring(5));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                        (page == null ? "No such payment" : page).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> reply = null;
            if (ex.getRequestMethod().equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    r.p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
                synchronized (this) {
                    reply = answer(path.substring(1), r);
                }
            }
            if (reply == null) {
                send(ex, 404, "application/json; charset=utf-8", json(error("Unknown request " + path)));
            } else {
                send(ex, 200, "application/json; charset=utf-8", json(reply));
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The requests made for a user: they are refused unless user_id names a known user. */
    static final Set<String> USER_REQUESTS = Set.of("profileUpUrl", "change_pass_url", "updateTokeUrl",
            "addToCartUrl", "upToCartUrl", "removeFromCartUrl", "clearCartUrl", "getCartUrl", "addToFavUrl",
            "removeFromFavUrl", "clearFavUrl", "getFavUrl", "getAddress", "addNewAddressUrl", "updateNewAddressUrl",
            "delAddressUrl", "checkOutUrl", "getOrdersUrl", "getOrderDtUrl", "cancelOrderUrl", "returnOrderUrl",
            "getReOrdersUrl", "getReOrderDtUrl", "addProReviewUrl", "getCusReviewUrl", "getNotiesUrl", "recNoti",
            "viewNoti", "removeNotiUrl", "deleteNoti", "clearNotiesUrl", "deleteAllNoti", "addBlogCommentUrl");

    Map<String, Object> answer(String name, Req r) {
        r.user = users.get(r.get("user_id"));
        if (r.user == null && USER_REQUESTS.contains(name)) {
            return error("Unknown user, please log in again");
        }
        return switch (name) {
            case "reg_url" -> register(r);
            case "login_url" -> login(r);
            case "forgot_url" -> forgot(r);
            case "profileUpUrl" -> updateProfile(r);
            case "change_pass_url" -> changePassword(r);
            case "updateTokeUrl" -> updateToken(r);
            case "getSliderUrl" -> sliders(r);
            case "getFrontCatUrl" -> frontCategories(r);
            case "getProductsUrl" -> products(r);
            case "getProductSearchUrl" -> searchProducts(r);
            case "getCat1Url" -> categories1(r);
            case "getCat2Url" -> categories2(r);
            case "getCat3Url" -> categories3(r);
            case "getBrandsUrl" -> brands(r);
            case "getProductDtUrl" -> productDetail(r);
            case "checkZipUrl" -> checkZip(r);
            case "addToCartUrl" -> addToCart(r);
            case "upToCartUrl" -> updateCart(r);
            case "removeFromCartUrl" -> removeFromCart(r);
            case "clearCartUrl" -> clearCart(r);
            case "getCartUrl" -> getCart(r);
            case "addToFavUrl" -> addToFav(r);
            case "removeFromFavUrl" -> removeFromFav(r);
            case "clearFavUrl" -> clearFav(r);
            case "getFavUrl" -> getFav(r);
            case "getAddress" -> getAddresses(r);
            case "addNewAddressUrl" -> saveAddress(r, false);
            case "updateNewAddressUrl" -> saveAddress(r, true);
            case "delAddressUrl" -> deleteAddress(r);
            case "getCountryUrl" -> countries(r);
            case "getStateUrl" -> states(r);
            case "getPaymentMethodUrl" -> paymentModes(r);
            case "checkOutUrl" -> checkOut(r);
            case "getOrdersUrl" -> getOrders(r);
            case "getOrderDtUrl" -> orderDetail(r);
            case "cancelOrderUrl" -> cancelOrder(r);
            case "returnResonUrl" -> returnReasons(r);
            case "returnOrderUrl" -> returnOrder(r);
            case "getReOrdersUrl" -> getReturns(r);
            case "getReOrderDtUrl" -> returnDetail(r);
            case "getProReviewUrl" -> productReviews(r);
            case "addProReviewUrl" -> addReview(r);
            case "getCusReviewUrl" -> userReviews(r);
            case "getNotiesUrl" -> getNotis(r);
            case "recNoti" -> markNoti(r, false);
            case "viewNoti" -> markNoti(r, true);
            case "removeNotiUrl", "deleteNoti" -> removeNoti(r);
            case "clearNotiesUrl", "deleteAllNoti" -> clearNotis(r);
            case "getContentUrl" -> content(r);
            case "getCategoryurl" -> blogCategories(r);
            case "getSubCategoryUrl" -> blogSubcategories(r);
            case "getBlogListUrl" -> blogList(r);
            case "getBlogDtUrl" -> blogDetail(r);
            case "addBlogCommentUrl" -> addBlogComment(r);
            default -> null;
        };
    }

    // ---------------------------------------------------------------- account

    Map<String, Object> register(Req r) {
        if (r.get("email").isEmpty() || r.get("password").isEmpty()) {
            return error("Email and password are required");
        }
        if (userByEmail(r.get("email")) != null) {
            return error("This email is already registered");
        }
        User u = new User();
        u.id = nextId("user");
        u.name = r.get("name");
        u.mobile = r.get("mobile");
        u.email = r.get("email");
        u.password = r.get("password");
        users.put(u.id, u);
        return ok("Registration successful", List.of(userRecord(u)));
    }

    Map<String, Object> login(Req r) {
        User u = userByEmail(r.get("email"));
        if (u == null) {
            return error("No account with this email");
        }
        if (!u.password.equals(r.get("password"))) {
            return error("Wrong password");
        }
        return ok("Welcome back, " + u.name, List.of(userRecord(u)));
    }

    Map<String, Object> forgot(Req r) {
        User u = userByEmail(r.get("email"));
        if (u == null) {
            return error("No account with this email");
        }
        return ok("A password reset link was sent to " + u.email, List.of());
    }

    Map<String, Object> updateProfile(Req r) {
        User u = r.user;
        User other = userByEmail(r.get("email"));
        if (other != null && other != u) {
            return error("This email belongs to another account");
        }
        u.name = r.get("name");
        u.mobile = r.get("mobile");
        u.email = r.get("email");
        return ok("Profile updated", List.of(userRecord(u)));
    }

    Map<String, Object> changePassword(Req r) {
        User u = r.user;
        if (!u.password.equals(r.get("old_password"))) {
            return error("The old password is wrong");
        }
        u.password = r.get("password");
        return ok("Password changed", List.of());
    }

    Map<String, Object> updateToken(Req r) {
        User u = r.user;
        u.token = r.get("android_token");
        return ok("Token saved", List.of());
    }

    User userByEmail(String email) {
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    static Map<String, Object> userRecord(User u) {
        return rec("user_id", u.id, "name", b64(u.name), "email", b64(u.email), "mobile", u.mobile,
                "android_token", u.token);
    }

    // ---------------------------------------------------------------- catalogue

    Map<String, Object> sliders(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> s : rows("slider")) {
            if (s.get("is_type").equals(r.get("is_type"))) {
                out.add(rec("images", r.img(s.get("img")), "thumbnail1", r.img(s.get("img"))));
            }
        }
        return ok("Sliders: " + out.size(), out);
    }

    Map<String, Object> frontCategories(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> f : rows("frontcat")) {
            Map<String, String> c = row("cat1", f.get("cat1"));
            out.add(rec("category1_id", c.get("id"), "category1", b64(c.get("name")), "thumbnail1", r.img(c.get("img"))));
        }
        return ok("Categories: " + out.size(), out);
    }

    Map<String, Object> products(Req r) {
        String search = r.get("search").trim().toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Map<String, String> p : rows("product")) {
            if (matches(r, "category1_id", p.get("cat1")) && matches(r, "category2_id", p.get("cat2"))
                    && matches(r, "category3_id", p.get("cat3")) && matches(r, "brand_id", p.get("brand"))
                    && p.get("heading").toLowerCase(Locale.ROOT).contains(search)) {
                out.add(productCard(r, p));
            }
        }
        return ok("Products: " + out.size(), page(out, r));
    }

    Map<String, Object> searchProducts(Req r) {
        String search = r.get("search").trim().toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Map<String, String> p : rows("product")) {
            if (p.get("heading").toLowerCase(Locale.ROOT).contains(search)) {
                out.add(productCard(r, p));
            }
        }
        return ok("Products found: " + out.size(), page(out, r));
    }

    /** "0" or an empty value means no filter. */
    static boolean matches(Req r, String key, String value) {
        String want = r.get(key);
        return want.isEmpty() || want.equals("0") || want.equals(value);
    }

    static Map<String, Object> productCard(Req r, Map<String, String> p) {
        return rec("product_id", p.get("id"), "heading", b64(p.get("heading")), "mrp_price", p.get("mrp"),
                "price_app", p.get("price"), "thumbnail1", r.img(p.get("img")));
    }

    Map<String, Object> categories1(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : rows("cat1")) {
            out.add(rec("category1_id", c.get("id"), "category1", b64(c.get("name")), "thumbnail1", r.img(c.get("img"))));
        }
        return ok("Categories: " + out.size(), out);
    }

    Map<String, Object> categories2(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : rows("cat2")) {
            if (c.get("cat1").equals(r.get("category1_id"))) {
                out.add(rec("category2_id", c.get("id"), "category2", b64(c.get("name")), "thumbnail1", r.img(c.get("img"))));
            }
        }
        return out.isEmpty() ? error("No subcategories") : ok("Subcategories: " + out.size(), out);
    }

    Map<String, Object> categories3(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : rows("cat3")) {
            if (c.get("cat2").equals(r.get("category2_id"))) {
                out.add(rec("category3_id", c.get("id"), "category3", b64(c.get("name")), "thumbnail1", r.img(c.get("img"))));
            }
        }
        return out.isEmpty() ? error("No subcategories") : ok("Subcategories: " + out.size(), out);
    }

    Map<String, Object> brands(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> b : rows("brand")) {
            out.add(rec("brand_id", b.get("id"), "brand", b64(b.get("name"))));
        }
        return ok("Brands: " + out.size(), out);
    }

    Map<String, Object> productDetail(Req r) {
        Map<String, String> p = row("product", r.get("product_id"));
        if (p == null) {
            return error("Product not found");
        }
        String inWishlist = findFav(r.get("user_id"), p.get("id")) != null ? "1" : "0";
        int count = 0;
        double sum = 0;
        for (Review v : reviews) {
            if (v.product.equals(p.get("id"))) {
                count++;
                sum += Double.parseDouble(v.ratings);
            }
        }
        List<Object> gallery = new ArrayList<>();
        for (String g : p.get("gallery").split(",")) {
            if (!g.isEmpty()) {
                gallery.add(rec("images", r.img(g), "thumbnail1", r.img(g)));
            }
        }
        Map<String, Object> d = productCard(r, p);
        d.putAll(rec("quantity", p.get("qty"), "is_cod", p.get("cod"), "code", b64(p.get("code")),
                "brand_id", p.get("brand"), "brand", b64(row("brand", p.get("brand")).get("name")),
                "model", b64(p.get("model")), "is_condition", p.get("condition"), "slug", b64(p.get("slug")),
                "is_discount", p.get("discount").equals("0") ? "0" : "1", "discount", p.get("discount"),
                "description", b64(p.get("description")), "compare", b64(p.get("compare")),
                "wishlists_status", inWishlist, "category1", b64(row("cat1", p.get("cat1")).get("name")),
                "images", r.img(p.get("img")), "gallery_data", gallery, "count_reviews", "" + count,
                "avg_ratings", count == 0 ? "0" : String.format(Locale.ROOT, "%.1f", sum / count)));
        return ok("Product details", List.of(d));
    }

    Map<String, Object> checkZip(Req r) {
        String zip = r.get("zip_code").trim();
        for (Map<String, String> z : rows("zip")) {
            if (z.get("code").equals(zip)) {
                return ok("Delivery is available to " + zip, List.of());
            }
        }
        return error("Sorry, we do not deliver to " + zip + " yet");
    }

    // ---------------------------------------------------------------- cart

    Map<String, Object> addToCart(Req r) {
        User u = r.user;
        Map<String, String> p = row("product", r.get("product_id"));
        if (p == null) {
            return error("Product not found");
        }
        if (Integer.parseInt(p.get("qty")) <= 0) {
            return error("Sorry, this product is out of stock");
        }
        int qty = number(r.get("qty"), 1);
        if (qty < 1) {
            return error("The quantity must be at least 1");
        }
        for (CartLine c : cart) {
            if (c.user.equals(u.id) && c.product.equals(p.get("id"))) {
                c.qty += qty;
                return ok("Cart quantity is now " + c.qty, List.of());
            }
        }
        CartLine c = new CartLine();
        c.id = nextId("cart");
        c.user = u.id;
        c.product = p.get("id");
        c.qty = qty;
        cart.add(c);
        return ok("Added to cart", List.of());
    }

    Map<String, Object> updateCart(Req r) {
        User u = r.user;
        int qty = number(r.get("qty"), 0);
        if (qty < 1) {
            return error("The quantity must be at least 1");
        }
        for (CartLine c : cart) {
            if (c.user.equals(u.id) && c.product.equals(r.get("product_id"))) {
                c.qty = qty;
                return ok("Cart quantity is now " + qty, List.of());
            }
        }
        return error("This product is not in your cart");
    }

    Map<String, Object> removeFromCart(Req r) {
        User u = r.user;
        for (CartLine c : cart) {
            if (c.user.equals(u.id) && c.id.equals(r.get("cart_id"))) {
                cart.remove(c);
                return ok("Removed from cart", List.of());
            }
        }
        return error("This item is not in your cart");
    }

    Map<String, Object> clearCart(Req r) {
        User u = r.user;
        cart.removeIf(c -> c.user.equals(u.id));
        return ok("Cart cleared", List.of());
    }

    Map<String, Object> getCart(Req r) {
        User u = r.user;
        List<Object> out = new ArrayList<>();
        for (CartLine c : cart) {
            if (c.user.equals(u.id)) {
                Map<String, String> p = row("product", c.product);
                out.add(rec("cart_id", c.id, "product_id", c.product, "brand_id", p.get("brand"),
                        "heading", b64(p.get("heading")), "price_web", p.get("price"), "qty", "" + c.qty,
                        "thumbnail1", r.img(p.get("img"))));
            }
        }
        return ok("Items in cart: " + out.size(), out);
    }

    // ---------------------------------------------------------------- wishlist

    Map<String, Object> addToFav(Req r) {
        User u = r.user;
        if (row("product", r.get("product_id")) == null) {
            return error("Product not found");
        }
        if (findFav(u.id, r.get("product_id")) != null) {
            return error("Already in your wishlist");
        }
        Fav f = new Fav();
        f.id = nextId("fav");
        f.user = u.id;
        f.product = r.get("product_id");
        favs.add(f);
        return ok("Added to wishlist", List.of());
    }

    Map<String, Object> removeFromFav(Req r) {
        User u = r.user;
        for (Fav f : favs) {
            if (f.user.equals(u.id) && f.id.equals(r.get("wishlists_id"))) {
                favs.remove(f);
                return ok("Removed from wishlist", List.of());
            }
        }
        return error("This item is not in your wishlist");
    }

    Map<String, Object> clearFav(Req r) {
        User u = r.user;
        favs.removeIf(f -> f.user.equals(u.id));
        return ok("Wishlist cleared", List.of());
    }

    Map<String, Object> getFav(Req r) {
        User u = r.user;
        List<Object> out = new ArrayList<>();
        for (Fav f : favs) {
            if (f.user.equals(u.id)) {
                Map<String, String> p = row("product", f.product);
                out.add(rec("wishlists_id", f.id, "product_id", f.product, "heading", b64(p.get("heading")),
                        "price_app", p.get("price"), "thumbnail1", r.img(p.get("img"))));
            }
        }
        return ok("Items in wishlist: " + out.size(), page(out, r));
    }

    Fav findFav(String user, String product) {
        return favs.stream().filter(f -> f.user.equals(user) && f.product.equals(product)).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- addresses

    static final String[] ADDRESS_FIELDS = {"group_id", "name", "gstin", "address1", "address2", "address3",
            "city", "zip_code", "country_id", "state_id", "mobile1", "email1"};

    Map<String, Object> getAddresses(Req r) {
        User u = r.user;
        List<Object> out = new ArrayList<>();
        for (Address a : addresses) {
            if (a.user.equals(u.id) && matches(r, "group_id", a.f.get("group_id"))) {
                out.add(addressRecord(a));
            }
        }
        return ok("Addresses: " + out.size(), out);
    }

    Map<String, Object> saveAddress(Req r, boolean update) {
        User u = r.user;
        Address a = update ? findAddress(u, r.get("contact_id")) : new Address();
        if (a == null) {
            return error("Address not found");
        }
        for (String k : ADDRESS_FIELDS) {
            a.f.put(k, r.get(k));
        }
        if (!update) {
            a.id = nextId("contact");
            a.user = u.id;
            addresses.add(a);
        }
        return ok(update ? "Address updated" : "Address saved", List.of(addressRecord(a)));
    }

    Map<String, Object> deleteAddress(Req r) {
        User u = r.user;
        Address a = findAddress(u, r.get("contact_id"));
        if (a == null) {
            return error("Address not found");
        }
        addresses.remove(a);
        return ok("Address deleted", List.of());
    }

    Address findAddress(User u, String contactId) {
        return addresses.stream().filter(a -> a.user.equals(u.id) && a.id.equals(contactId)).findFirst().orElse(null);
    }

    Map<String, Object> addressRecord(Address a) {
        Map<String, Object> m = rec("contact_id", a.id);
        for (String k : ADDRESS_FIELDS) {
            boolean plain = k.equals("group_id") || k.equals("country_id") || k.equals("state_id")
                    || k.equals("mobile1") || k.equals("email1");
            m.put(k, plain ? a.f.get(k) : b64(a.f.get(k)));
        }
        m.put("country", b64(name("country", a.f.get("country_id"))));
        m.put("state", b64(name("state", a.f.get("state_id"))));
        return m;
    }

    /** The name of a seeded row, or "" when there is none. */
    String name(String kind, String id) {
        Map<String, String> row = row(kind, id);
        return row == null ? "" : row.get("name");
    }

    /** One line of a user's address for the order page, or "-" when there is none. */
    String addressText(User u, String contactId) {
        Address a = findAddress(u, contactId);
        if (a == null) {
            return "-";
        }
        return html(a.f.get("name") + ", " + a.f.get("address1") + ", " + a.f.get("city") + " " + a.f.get("zip_code")
                + ", " + name("state", a.f.get("state_id")) + ", " + name("country", a.f.get("country_id")));
    }

    Map<String, Object> countries(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : rows("country")) {
            out.add(rec("country_id", c.get("id"), "country", c.get("name")));
        }
        return ok("Countries: " + out.size(), out);
    }

    Map<String, Object> states(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> s : rows("state")) {
            if (s.get("country").equals(r.get("country_id"))) {
                out.add(rec("state_id", s.get("id"), "state", s.get("name")));
            }
        }
        return ok("States: " + out.size(), out);
    }

    // ---------------------------------------------------------------- checkout and orders

    Map<String, Object> paymentModes(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> m : rows("paymode")) {
            out.add(rec("payment_mode_id", m.get("id"), "payment_mode", b64(m.get("name")),
                    "heading", b64(m.get("heading")), "images", r.img(m.get("img"))));
        }
        return ok("Payment modes: " + out.size(), out);
    }

    Map<String, Object> checkOut(Req r) {
        User u = r.user;
        Map<String, String> mode = row("paymode", r.get("payment_mode_id"));
        if (mode == null) {
            return error("Choose a payment mode");
        }
        List<CartLine> lines = cart.stream().filter(c -> c.user.equals(u.id)).toList();
        if (lines.isEmpty()) {
            return error("Your cart is empty");
        }
        List<Object> placed = new ArrayList<>();
        String ref = nextId("checkout");
        String date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        StringBuilder numbers = new StringBuilder();
        for (CartLine c : lines) {
            Map<String, String> p = row("product", c.product);
            Order o = new Order();
            o.id = nextId("order");
            o.no = String.format("ORD%04d", Integer.parseInt(o.id));
            o.user = u.id;
            o.product = c.product;
            o.heading = p.get("heading");
            o.image = p.get("img");
            o.qty = c.qty;
            o.price = c.qty * Integer.parseInt(p.get("price"));
            o.status = "Pending";
            o.date = date;
            o.payMode = mode.get("name");
            o.billing = addressText(u, r.get("billing_address_id"));
            o.shipping = addressText(u, r.get("shipping_address_id"));
            o.ref = ref;
            orders.add(o);
            placed.add(orderRecord(o));
            notify(o, "Order placed", "Your order " + o.no + " for " + o.heading + " has been placed.");
            numbers.append(numbers.length() == 0 ? "" : ", ").append(o.no);
        }
        cart.removeIf(c -> c.user.equals(u.id));
        Map<String, Object> reply = ok("Order placed: " + numbers, placed);
        if (mode.get("online").equals("1")) {
            reply.put("url", "http://" + r.host + "/pay/" + ref);
        }
        return reply;
    }

    Map<String, Object> getOrders(Req r) {
        User u = r.user;
        List<Object> out = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).user.equals(u.id)) {
                out.add(orderRecord(orders.get(i)));
            }
        }
        return ok("Orders: " + out.size(), page(out, r));
    }

    Map<String, Object> orderDetail(Req r) {
        User u = r.user;
        Order o = findOrder(u, r.get("order_id"));
        return o == null ? error("Order not found") : ok("Order " + o.no, List.of(orderDetailRecord(r, o)));
    }

    Map<String, Object> cancelOrder(Req r) {
        User u = r.user;
        Order o = findOrder(u, r.get("order_id"));
        if (o == null) {
            return error("Order not found");
        }
        if (!o.status.equals("Pending")) {
            return error("Only a pending order can be cancelled");
        }
        o.status = "Cancelled";
        notify(o, "Order cancelled", "Your order " + o.no + " for " + o.heading + " has been cancelled.");
        return ok("Order " + o.no + " cancelled", List.of());
    }

    Map<String, Object> returnReasons(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> m : rows("reason")) {
            out.add(rec("reason_id", m.get("id"), "reason", m.get("text")));
        }
        return ok("Reasons: " + out.size(), out);
    }

    Map<String, Object> returnOrder(Req r) {
        User u = r.user;
        Order o = findOrder(u, r.get("order_id"));
        if (o == null) {
            return error("Order not found");
        }
        if (findReturn(o) != null) {
            return error("A return for order " + o.no + " was already requested");
        }
        Map<String, String> reason = row("reason", r.get("reason_id"));
        if (reason == null) {
            return error("Choose a reason for the return");
        }
        Return t = new Return();
        t.id = nextId("return");
        t.order = o.id;
        t.reason = reason.get("text");
        t.details = r.get("other_details");
        returns.add(t);
        notify(o, "Return requested", "A return of your order " + o.no + " was requested: " + t.reason + ".");
        return ok("Return requested for order " + o.no, List.of());
    }

    Map<String, Object> getReturns(Req r) {
        User u = r.user;
        List<Object> out = new ArrayList<>();
        for (int i = returns.size() - 1; i >= 0; i--) {
            Return t = returns.get(i);
            Order o = findOrder(u, t.order);
            if (o != null) {
                out.add(rec("return_id", t.id, "reason", b64(t.reason), "order_data", List.of(orderRecord(o))));
            }
        }
        return ok("Returns: " + out.size(), page(out, r));
    }

    Map<String, Object> returnDetail(Req r) {
        User u = r.user;
        for (Return t : returns) {
            Order o = findOrder(u, t.order);
            if (t.id.equals(r.get("return_id")) && o != null) {
                return ok("Return of order " + o.no, List.of(rec("return_id", t.id, "reason", b64(t.reason),
                        "order_data", List.of(orderDetailRecord(r, o)))));
            }
        }
        return error("Return not found");
    }

    Order findOrder(User u, String orderId) {
        return orders.stream().filter(o -> o.user.equals(u.id) && o.id.equals(orderId)).findFirst().orElse(null);
    }

    Return findReturn(Order o) {
        return returns.stream().filter(t -> t.order.equals(o.id)).findFirst().orElse(null);
    }

    static Map<String, Object> orderRecord(Order o) {
        return rec("order_id", o.id, "order_no", b64(o.no), "date", o.date, "status", b64(o.status),
                "product_heading", b64(o.heading), "quantity", b64("" + o.qty), "price", "" + o.price,
                "product_id", o.product);
    }

    Map<String, Object> orderDetailRecord(Req r, Order o) {
        Return t = findReturn(o);
        String details = "<h3>Order " + o.no + "</h3><p><b>" + html(o.heading) + "</b></p>"
                + "<p>Quantity: " + o.qty + "<br>Amount: " + o.price + "<br>Status: " + o.status
                + "<br>Placed: " + o.date + "<br>Payment: " + html(o.payMode) + "</p>"
                + "<p>Billing address: " + o.billing + "<br>Shipping address: " + o.shipping + "</p>"
                + (t == null ? "" : "<p>Return requested: " + html(t.reason) + "</p>");
        Map<String, Object> m = orderRecord(o);
        m.put("images", r.img(o.image));
        m.put("order_details", b64(details));
        return m;
    }

    /** The stand-in's online payment page for one checkout. */
    String payPage(String ref) {
        StringBuilder items = new StringBuilder();
        int total = 0;
        for (Order o : orders) {
            if (o.ref.equals(ref)) {
                items.append("<li>").append(o.no).append(": ").append(html(o.heading)).append(" x ").append(o.qty)
                        .append(" = ").append(o.price).append("</li>");
                total += o.price;
            }
        }
        if (items.length() == 0) {
            return null;
        }
        return "<html><body><h2>Online payment</h2><p>This stand-in takes no real payment.</p><ul>" + items
                + "</ul><p><b>Total: " + total + "</b></p></body></html>";
    }

    // ---------------------------------------------------------------- reviews

    Map<String, Object> productReviews(Req r) {
        Map<String, String> p = row("product", r.get("product_id"));
        if (p == null) {
            return error("Product not found");
        }
        List<Object> out = new ArrayList<>();
        for (int i = reviews.size() - 1; i >= 0; i--) {
            Review v = reviews.get(i);
            if (v.product.equals(p.get("id"))) {
                out.add(rec("review_id", v.id, "message", b64(v.message), "ratings", b64(v.ratings),
                        "thumbnail1", r.img(p.get("img"))));
            }
        }
        return ok("Reviews: " + out.size(), page(out, r));
    }

    Map<String, Object> addReview(Req r) {
        User u = r.user;
        if (row("product", r.get("product_id")) == null) {
            return error("Product not found");
        }
        try {
            Double.parseDouble(r.get("ratings"));
        } catch (NumberFormatException e) {
            return error("Give a rating");
        }
        Review v = new Review();
        v.id = nextId("review");
        v.user = u.id;
        v.product = r.get("product_id");
        v.ratings = r.get("ratings");
        v.subject = r.get("subject");
        v.message = r.get("message");
        reviews.add(v);
        return ok("Thank you for your review", List.of());
    }

    Map<String, Object> userReviews(Req r) {
        User u = r.user;
        List<Object> out = new ArrayList<>();
        for (int i = reviews.size() - 1; i >= 0; i--) {
            Review v = reviews.get(i);
            if (v.user.equals(u.id)) {
                Map<String, String> p = row("product", v.product);
                out.add(rec("review_id", v.id, "product_id", v.product, "heading", b64(p.get("heading")),
                        "message", b64(v.message), "ratings", b64(v.ratings), "thumbnail1", r.img(p.get("img"))));
            }
        }
        return ok("Reviews: " + out.size(), page(out, r));
    }

    // ---------------------------------------------------------------- notifications

    void notify(Order o, String heading, String text) {
        Noti n = new Noti();
        n.id = nextId("notification");
        n.user = o.user;
        n.heading = heading;
        n.text = text;
        n.image = o.image;
        notis.add(n);
    }

    Map<String, Object> getNotis(Req r) {
        User u = r.user;
        List<Object> out = new ArrayList<>();
        for (int i = notis.size() - 1; i >= 0; i--) {
            Noti n = notis.get(i);
            if (n.user.equals(u.id)) {
                out.add(rec("notification_id", n.id, "heading", b64(n.heading), "description", b64(n.text),
                        "images", r.img(n.image), "is_open", n.open ? "1" : "0", "is_received", n.received ? "1" : "0"));
            }
        }
        return ok("Notifications: " + out.size(), out);
    }

    /** recNoti marks a notification received, viewNoti marks it opened. */
    Map<String, Object> markNoti(Req r, boolean opened) {
        User u = r.user;
        Noti n = findNoti(u, r.get("notification_id"));
        if (n == null) {
            return error("Notification not found");
        }
        if (opened) {
            n.open = true;
        } else {
            n.received = true;
        }
        return ok(opened ? "Notification opened" : "Notification received", List.of());
    }

    Map<String, Object> removeNoti(Req r) {
        User u = r.user;
        Noti n = findNoti(u, r.get("notification_id"));
        if (n == null) {
            return error("Notification not found");
        }
        notis.remove(n);
        return ok("Notification removed", List.of());
    }

    Map<String, Object> clearNotis(Req r) {
        User u = r.user;
        notis.removeIf(n -> n.user.equals(u.id));
        return ok("Notifications cleared", List.of());
    }

    Noti findNoti(User u, String id) {
        return notis.stream().filter(n -> n.user.equals(u.id) && n.id.equals(id)).findFirst().orElse(null);
    }

    // ---------------------------------------------------------------- content and blogs

    Map<String, Object> content(Req r) {
        Map<String, String> c = row("content", r.get("content_id"));
        if (c == null) {
            return error("Page not found");
        }
        return ok("Page " + c.get("id"), List.of(rec("content_id", c.get("id"), "description", b64(c.get("html")))));
    }

    Map<String, Object> blogCategories(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : rows("blogcat")) {
            out.add(rec("category1_id", c.get("id"), "category1", b64(c.get("name"))));
        }
        return ok("Categories: " + out.size(), out);
    }

    Map<String, Object> blogSubcategories(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : rows("blogsub")) {
            if (c.get("cat1").equals(r.get("category1_id"))) {
                out.add(rec("category2_id", c.get("id"), "category2", b64(c.get("name"))));
            }
        }
        return out.isEmpty() ? error("No subcategories") : ok("Subcategories: " + out.size(), out);
    }

    Map<String, Object> blogList(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> b : rows("blog")) {
            if (matches(r, "category1_id", b.get("cat1")) && matches(r, "category2_id", b.get("cat2"))) {
                Map<String, Object> m = rec("blog_id", b.get("id"), "heading", b64(b.get("heading")),
                        "short_description", b64(b.get("short")), "thumbnail1", r.img(b.get("img")));
                if (b.get("cat2").equals("0")) {
                    m.put("category1_id", b.get("cat1"));
                } else {
                    m.put("category2_id", b.get("cat2"));
                }
                out.add(m);
            }
        }
        return ok("Posts: " + out.size(), page(out, r));
    }

    Map<String, Object> blogDetail(Req r) {
        Map<String, String> b = row("blog", r.get("blog_id"));
        if (b == null) {
            return error("Post not found");
        }
        return ok("Post " + b.get("id"), List.of(rec("blog_id", b.get("id"),
                "category1", b64(name("blogcat", b.get("cat1"))), "thumbnail1", r.img(b.get("img")),
                "images", r.img(b.get("img")), "heading", b64(b.get("heading")),
                "description", b64(b.get("description")), "slug", b64(b.get("slug")))));
    }

    Map<String, Object> addBlogComment(Req r) {
        User u = r.user;
        if (row("blog", r.get("blog_id")) == null) {
            return error("Post not found");
        }
        if (r.get("message").trim().isEmpty()) {
            return error("Write a comment first");
        }
        Comment c = new Comment();
        c.id = nextId("comment");
        c.user = u.id;
        c.blog = r.get("blog_id");
        c.message = r.get("message");
        comments.add(c);
        return ok("Comment submitted", List.of());
    }

    // ---------------------------------------------------------------- helpers

    List<Map<String, String>> rows(String kind) {
        return cat.getOrDefault(kind, List.of());
    }

    Map<String, String> row(String kind, String id) {
        return rows(kind).stream().filter(m -> m.get("id").equals(id)).findFirst().orElse(null);
    }

    /** Ids are counted from 1 per kind and sent as text. */
    String nextId(String kind) {
        int id = seq.merge(kind, 1, Integer::sum);
        return "" + id;
    }

    /** One page of a list: start_limit is the page index. */
    static List<Object> page(List<Object> all, Req r) {
        int from = number(r.get("start_limit"), 0) * PAGE_SIZE;
        if (from < 0 || from >= all.size()) {
            return List.of();
        }
        return all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static Map<String, Object> ok(String msg, List<?> record) {
        return rec("status", "ok", "msg", msg, "record", record);
    }

    static Map<String, Object> error(String msg) {
        return rec("status", "error", "msg", msg, "record", List.of());
    }

    static Map<String, Object> rec(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static byte[] json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    static void write(StringBuilder sb, Object value) {
        if (value instanceof Map<?, ?> map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                sb.append(sep);
                write(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof List<?> list) {
            sb.append('[');
            String sep = "";
            for (Object o : list) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : String.valueOf(value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
