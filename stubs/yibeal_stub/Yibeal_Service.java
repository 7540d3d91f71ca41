/*
 * STAND-IN, not the real service. The Yibeal web service (TestServiceV1/YibealService.svc, its
 * image upload page TestServiceV1/ImageUpload.aspx and the AppTestV1/Uploads folder) can't be had
 * here, so this small replacement answers the app instead. It listens on 127.0.0.1 at the port of
 * the "yibeal.server" setting and keeps users, posts, images, kiosks (read from stubs/kiosks.json)
 * and appointments in memory, working out every answer from what the app sends.
 */
package yibeal_stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yibeal_Service implements HttpHandler {
    private static final String SERVICE = "/TestServiceV1/YibealService.svc/";
    private static final String IMAGE_UPLOAD = "/TestServiceV1/ImageUpload.aspx";
    private static final String UPLOADS = "/AppTestV1/Uploads/";
    private static HttpServer server;

    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> posts = new ArrayList<>();
    private final List<JSONObject> kiosks = new ArrayList<>();
    private final List<JSONObject> appointments = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();

    /**
     * Starts the service once in this JVM, at the port that the "yibeal.server" setting names.
     */
    public static synchronized void start() throws IOException, JSONException {
        if (server != null) {
            return;
        }
        URI address = URI.create(System.getProperty("yibeal.server", "http://127.0.0.1:18437"));
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", address.getPort()), 0);
        } catch (BindException alreadyServed) {
            return; // started by another class loader of this JVM
        }
        Yibeal_Service service = new Yibeal_Service();
        JSONArray kiosk_data = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs", "kiosks.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < kiosk_data.length(); i++) {
            service.kiosks.add(kiosk_data.getJSONObject(i));
        }
        server.createContext("/", service);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] reply = new byte[0];
        int status = 200;
        try {
            synchronized (this) {
                if (path.startsWith(SERVICE)) {
                    JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    reply = call(path.substring(SERVICE.length()), in).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.equals(IMAGE_UPLOAD)) {
                    upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                } else if (path.startsWith(UPLOADS)) {
                    reply = images.get(path.substring(UPLOADS.length()));
                    if (reply == null) {
                        reply = new byte[0];
                        status = 404;
                    }
                }
            }
        } catch (Exception e) {
            reply = e.toString().getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private JSONObject call(String method, JSONObject in) throws JSONException {
        switch (method) {
            case "LoginAuth": {
                JSONObject user = find(users, "mobile", in.getString("mobile"));
                if (user == null || !user.getString("password").equals(in.getString("password"))) {
                    return text("Invalid Mobile Number or Password");
                }
                return userReply("Login Succesful", user);
            }
            case "CustomerRegistration": {
                if (find(users, "mobile", in.getString("mobile")) != null) {
                    return text("Mobile Number Already Registered");
                }
                JSONObject user = new JSONObject().put("uid", users.size() + 1)
                        .put("mobile", in.getString("mobile")).put("name", in.getString("name"))
                        .put("password", in.getString("password")).put("email", in.getString("email"));
                users.add(user);
                return userReply("Registered Succesfullly", user);
            }
            case "ForgetPassword": {
                // No mail is sent: the answer only tells whether the email is known
                boolean known = find(users, "email", in.getString("email")) != null;
                return new JSONObject().put("success", known ? "1" : "0").put("error", known ? "0" : "2");
            }
            case "CreateNewPost": {
                JSONObject post = new JSONObject(in.toString()).put("PostId", posts.size() + 1)
                        .put("productPostedDate", LocalDate.now().toString()).put("ImagePath", "");
                JSONObject seller = find(users, "uid", in.getString("userid"));
                post.put("UserContactDetails", seller == null ? "" : seller.getString("mobile"));
                posts.add(post);
                return success().put("PostId", post.getInt("PostId"));
            }
            case "getAllPostList":
                return success().put("addmyPost", nearBy(posts, "productCategory", in.getString("productCategory"),
                        "productLatitude", "productLongitude", in));
            case "getAllMyPostList": {
                JSONArray my_posts = new JSONArray();
                for (JSONObject post : posts) {
                    if (post.getString("userid").equals(in.getString("userid"))) {
                        my_posts.put(new JSONObject(post.toString()).put("distance", 0));
                    }
                }
                return success().put("addmyPost", my_posts);
            }
            case "getListofAgencies":
                return success().put("agencyDetails", nearBy(kiosks, "agencyType", in.getString("productCategory"),
                        "agencyLat", "agencyLon", in));
            case "createNewAppointment": {
                JSONObject post = find(posts, "PostId", in.getString("PostId"));
                JSONObject kiosk = find(kiosks, "ID", in.getString("AgencyId"));
                if (post == null || kiosk == null) {
                    return text("Post or Kiosk Not Found");
                }
                appointments.add(new JSONObject().put("AppointmentId", appointments.size() + 1)
                        .put("AppointmentDateTime", in.getString("AppointmentDateTime"))
                        .put("PostId", post.getInt("PostId")).put("AgencyID", kiosk.getInt("ID"))
                        .put("AgencyAddress", kiosk.getString("location"))
                        .put("AgecnyLat", kiosk.getDouble("agencyLat")).put("AgecnyLon", kiosk.getDouble("agencyLon"))
                        .put("buyerId", in.getString("userId")).put("sellerId", post.getString("userid"))
                        .put("status", "Booked"));
                return text("Registeration Succesful");
            }
            case "getListofAppointments": {
                // RequestType 7 lists the completed ones: not cancelled and past their date-time;
                // any other type the pending ones, still to come
                boolean completed = in.getInt("RequestType") == 7;
                JSONArray list = new JSONArray();
                for (JSONObject appointment : appointments) {
                    if (isParty(appointment, in.getString("userid")) && !appointment.getString("status").equals("Cancelled")
                            && isPast(appointment.getString("AppointmentDateTime")) == completed) {
                        JSONObject post = find(posts, "PostId", appointment.getString("PostId"));
                        list.put(new JSONObject(appointment.toString())
                                .put("productBrand", post.getString("productBrand"))
                                .put("productModel", post.getString("productModel"))
                                .put("productCategory", post.getString("productCategory"))
                                .put("productPurchaseDate", post.getString("productPurchaseDate"))
                                .put("productValue", post.getString("ProductValue"))
                                .put("typeofSale", post.getString("typeofSale")));
                    }
                }
                return success().put("appointmentList", list);
            }
            case "ProcessAppointments": {
                JSONObject appointment = find(appointments, "AppointmentId", in.getString("AppointementId"));
                if (appointment == null || !isParty(appointment, in.getString("userId"))) {
                    return text("Appointment Not Found");
                }
                switch (in.getInt("processType")) {
                    case 2:
                        appointment.put("AppointmentDateTime", in.getString("processValue"));
                        return text("Appointment Updated Succesfully");
                    case 3:
                        appointment.put("status", "Cancelled");
                        return text("Appointment Cancelled Succesfully");
                    case 4:
                        appointment.put("status", "Accepted");
                        return text("Appointment Accpted  Succesfully");
                    case 5:
                        appointment.put("status", "Rejected");
                        return text("Appointment Rejected Succesfully");
                    default:
                        return text("Unknown Process Type");
                }
            }
            default:
                return text("Unknown Method " + method);
        }
    }

    /**
     * Stores the multipart part "image", named postId-userId-image_time_i.jpg, and makes the first
     * picture of a post its ImagePath.
     */
    private void upload(String contentType, byte[] body) throws JSONException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0];
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int nameAt = text.indexOf("filename=\"") + 10;
        String name = text.substring(nameAt, text.indexOf('"', nameAt));
        int start = text.indexOf("\r\n\r\n", nameAt) + 4;
        images.put(name, Arrays.copyOfRange(body, start, text.indexOf("\r\n" + boundary, start)));
        JSONObject post = find(posts, "PostId", name.substring(0, name.indexOf('-')));
        if (post != null && post.getString("ImagePath").isEmpty()) {
            post.put("ImagePath", name);
        }
    }

    /**
     * Copies of the rows of the given category with their distance in km from the position sent,
     * nearest first.
     */
    private static JSONArray nearBy(List<JSONObject> rows, String categoryKey, String category,
                                    String latKey, String lonKey, JSONObject in) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows) {
            if (row.getString(categoryKey).equals(category)) {
                found.add(new JSONObject(row.toString()).put("distance", distance(in.getDouble("userLat"),
                        in.getDouble("userLon"), row.getDouble(latKey), row.getDouble(lonKey))));
            }
        }
        found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return new JSONArray(found);
    }

    // Haversine distance in km, to two decimals
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(6371.0 * 2 * Math.asin(Math.sqrt(a)) * 100) / 100.0;
    }

    private static boolean isPast(String dateTime) {
        try {
            return LocalDateTime.parse(dateTime.trim().replace(' ', 'T')).isBefore(LocalDateTime.now());
        } catch (RuntimeException notADateTime) {
            return false;
        }
    }

    private static boolean isParty(JSONObject appointment, String userId) throws JSONException {
        return appointment.getString("buyerId").equals(userId) || appointment.getString("sellerId").equals(userId);
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject row : rows) {
            if (String.valueOf(row.opt(key)).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject userReply(String responseText, JSONObject user) throws JSONException {
        return text(responseText).put("uid", user.getInt("uid")).put("userType", "Customer")
                .put("responseData", new JSONObject().put("mobile", user.getString("mobile"))
                        .put("name", user.getString("name")).put("password", user.getString("password"))
                        .put("email", user.getString("email")));
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("responseData", text("Success"));
    }

    private static JSONObject text(String responseText) throws JSONException {
        return new JSONObject().put("responseText", responseText);
    }
}
