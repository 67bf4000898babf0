// Stand-in for the company's API server, which can't be had here. It serves the app's HTTPS API on
// this machine from its own data file (data.json beside it): it signs users in and issues tokens,
// hands out the manifest, templates and project locations, stores the instances and photos that
// the app uploads, and answers status, shared-instance, server-id and document queries from what
// it stored.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CompanyServer {
    public static final File HOME = new File(System.getProperty("stubserver.home", "stubs/server"));
    static final ObjectMapper JSON = new ObjectMapper();

    /** The data file as loaded; a test may change it before the app asks. */
    public final ObjectNode data;
    /** Token to user name. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Stored instances by server id, each the JSON the app sent, with its documents and id. */
    public final Map<String, ObjectNode> instances = new LinkedHashMap<>();
    /** Stored documents by document id. */
    public final Map<String, ObjectNode> documents = new LinkedHashMap<>();
    /** The stored photos' files, served under /files/photos/. */
    public final File photoDir;
    private final HttpsServer server;
    private int nextInstanceId = 1;

    public CompanyServer(int port) throws Exception {
        data = (ObjectNode) JSON.readTree(new File(HOME, "data.json"));
        photoDir = Files.createTempDirectory("stubserver-photos").toFile();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(HOME, "localhost.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        CompanyServer s = new CompanyServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("company server stand-in on https://localhost:" + s.port());
    }

    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                if (path.startsWith("/files/")) {
                    file(ex, path.substring("/files/".length()));
                    return;
                }
                if (path.equalsIgnoreCase("/api/Login")) {
                    login(ex, JSON.readTree(body));
                    return;
                }
                String user = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
                if (user == null) {
                    error(ex, 403, 403, "Unknown token");
                    return;
                }
                String version = ex.getRequestHeaders().getFirst("Version");
                if (version != null && !path.equalsIgnoreCase("/api/Manifest")
                        && !version.equals(data.path("manifest").path("Version").asText())) {
                    error(ex, 400, 400, "Update required: version " + version + " is not supported");
                    return;
                }
                String[] parts = path.split("/");
                if (path.equalsIgnoreCase("/api/Manifest")) {
                    send(ex, 200, manifest(user, ex));
                } else if (parts.length == 4 && parts[2].equalsIgnoreCase("template")) {
                    template(ex, user, parts[3]);
                } else if (parts.length == 5 && parts[2].equalsIgnoreCase("project") && parts[4].equals("locations")) {
                    ArrayNode list = JSON.createArrayNode();
                    for (JsonNode location : data.path("locations")) {
                        if (location.path("ProjectId").asText().equals(parts[3])) list.add(location);
                    }
                    send(ex, 200, list);
                } else if (path.equalsIgnoreCase("/api/instance/status/0")) {
                    ObjectNode instance = find(query);
                    if (instance == null) error(ex, 404, 404, "No instance");
                    else send(ex, 200, status(instance));
                } else if (path.equalsIgnoreCase("/api/instance/SharedInstance/0")) {
                    ObjectNode instance = find(query);
                    if (instance == null) error(ex, 404, 404, "No instance");
                    else send(ex, 200, shared(instance, ex));
                } else if (path.equalsIgnoreCase("/api/Instance")) {
                    ObjectNode instance = byClientId(query.get("clientid"));
                    if (instance == null) error(ex, 404, 404, "No instance with client id " + query.get("clientid"));
                    else send(ex, 200, instanceAnswer(instance));
                } else if (parts.length >= 3 && parts[2].equalsIgnoreCase("simpleinstance")) {
                    simpleInstance(ex, user, method, parts.length > 3 ? parts[3] : null, (ObjectNode) JSON.readTree(body));
                } else if (path.equalsIgnoreCase("/api/Document") && method.equals("POST")) {
                    document(ex, user, ex.getRequestHeaders().getFirst("DocId"), (ObjectNode) JSON.readTree(body));
                } else if (path.equalsIgnoreCase("/api/Document")) {
                    ArrayNode list = JSON.createArrayNode();
                    for (ObjectNode document : documents.values()) {
                        if (document.path("InstanceId").asText().equals(query.get("instanceid"))) list.add(document);
                    }
                    send(ex, 200, list);
                } else {
                    error(ex, 404, 404, "No such call: " + method + " " + path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            error(ex, 500, 500, String.valueOf(e));
        }
    }

    private void login(HttpExchange ex, JsonNode login) throws IOException {
        String name = login.path("userName").asText();
        JsonNode user = user(name);
        if (user == null || !user.path("Password").asText().equals(login.path("password").asText())) {
            error(ex, 401, 1123512, "The user name or password is incorrect");
            return;
        }
        switch (user.path("State").asText()) {
            case "Terminated": error(ex, 401, 1123513, "The user is terminated"); return;
            case "LockedOut": error(ex, 401, 1123514, "The account is locked out"); return;
            case "PasswordExpired": error(ex, 401, 1123515, "The password has expired"); return;
            default:
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, name);
        ObjectNode answer = JSON.createObjectNode();
        answer.put("Success", true);
        answer.put("Token", token);
        answer.put("RoleName", user.path("RoleName").asText());
        send(ex, 200, answer);
    }

    private ObjectNode manifest(String user, HttpExchange ex) {
        ObjectNode manifest = data.path("manifest").deepCopy();
        manifest.put("UserName", user);
        // the time the manifest is handed out: the app allows offline sign-in for 15 days from it
        manifest.put("AetExpirationDate", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")));
        manifest.put("AppUrl", base(ex) + "/files/" + data.path("apk").asText());
        ArrayNode approved = manifest.putArray("ApprovedTemplates");
        for (JsonNode id : user(user).path("Templates")) {
            JsonNode template = template(id.asText());
            ObjectNode project = approved.addObject();
            for (String field : new String[]{"ProjectId", "ProjectNumber", "CustomerName", "ProgramName", "ProjectManager",
                    "ProjectLastUpdatedOn", "LastUpdatedOn", "Name", "ShortDescription", "LongDescription"}) {
                project.set(field, template.get(field));
            }
            project.put("Id", template.path("Id").asInt());
        }
        return manifest;
    }

    private void template(HttpExchange ex, String user, String id) throws IOException {
        boolean approved = false;
        for (JsonNode t : user(user).path("Templates")) approved |= t.asText().equals(id);
        JsonNode template = template(id);
        if (!approved || template == null) {
            error(ex, 404, 404, "No template " + id + " for " + user);
            return;
        }
        send(ex, 200, template);
    }

    private void simpleInstance(HttpExchange ex, String user, String method, String serverId, ObjectNode sent) throws IOException {
        ObjectNode stored = serverId == null ? null : instances.get(serverId);
        if (method.equals("POST")) {
            if (byClientId(sent.path("ClientId").asText()) != null) {
                error(ex, 409, 11235600, "The instance is already stored");
                return;
            }
        } else if (stored == null) {
            error(ex, 404, 404, "No instance " + serverId);
            return;
        }
        JsonNode template = template(sent.path("TemplateId").asText());
        if (template == null) {
            error(ex, 400, 400, "No template " + sent.path("TemplateId").asText());
            return;
        }
        boolean complete = !sent.path("CompletedOn").asText("").isEmpty();
        ObjectNode other = find(sent.path("TemplateId").asText(), sent.path("LocationId").asText());
        if (other != null && other != stored && !other.path("CompletedOn").asText("").isEmpty()) {
            error(ex, 400, 112355, "The job was already completed by " + other.path("JobUser").asText());
            return;
        }
        if (complete) {
            for (JsonNode task : required(template, JSON.createArrayNode())) {
                if (!answered(sent, task.path("Id").asText())) {
                    error(ex, 400, 112356, "Task " + task.path("QNo").asText() + " is required");
                    return;
                }
            }
        }
        if (stored == null) {
            serverId = String.valueOf(nextInstanceId++);
        }
        sent.put("Id", serverId);
        sent.put("LastUpdatedBy", user);
        sent.put("LastUpdatedDate", java.time.Instant.now().toString());
        if (stored != null && !stored.path("OriginalStartedOn").isMissingNode()) {
            sent.set("OriginalStartedOn", stored.get("OriginalStartedOn"));
        } else {
            sent.set("OriginalStartedOn", sent.get("StartedOn"));
        }
        instances.put(serverId, sent);
        send(ex, 200, instanceAnswer(sent));
    }

    private void document(HttpExchange ex, String user, String docId, ObjectNode document) throws IOException {
        ObjectNode instance = byClientId(document.path("ClientInstanceId").asText());
        if (instance == null) {
            error(ex, 400, 400, "No instance for document " + docId);
            return;
        }
        String id = docId != null ? docId : document.path("DocumentId").asText();
        String data = document.path("Data").asText("");
        Files.write(new File(photoDir, id + ".jpg").toPath(), Base64.getMimeDecoder().decode(data));
        document.remove("Data");
        document.put("DocumentId", id);
        document.put("InstanceId", instance.path("Id").asText());
        document.put("Url", base(ex) + "/files/photos/" + id + ".jpg");
        documents.put(id, document);
        ObjectNode answer = JSON.createObjectNode();
        answer.put("Id", id);
        answer.put("ClientId", id);
        answer.put("UserName", user);
        send(ex, 200, answer);
    }

    // ------------------------------------------------------------------------------------------

    private ObjectNode instanceAnswer(ObjectNode instance) {
        ObjectNode answer = JSON.createObjectNode();
        for (String field : new String[]{"Id", "ClientId", "TemplateId", "LocationId", "StartedOn", "CompletedOn", "Answers"}) {
            if (instance.has(field)) answer.set(field, instance.get(field));
        }
        answer.set("UserName", instance.get("JobUser"));
        return answer;
    }

    private ObjectNode status(ObjectNode instance) {
        ObjectNode status = JSON.createObjectNode();
        JsonNode template = template(instance.path("TemplateId").asText());
        int total = tasks(template, JSON.createArrayNode()).size();
        int answered = 0;
        for (JsonNode answer : instance.path("Answers")) {
            if (!answer.path("Value").asText("").isEmpty()) answered++;
        }
        boolean signed = false;
        for (ObjectNode document : documents.values()) {
            signed |= document.path("InstanceId").asText().equals(instance.path("Id").asText())
                    && document.path("CategoryId").asInt() == 4;
        }
        String completed = instance.path("CompletedOn").asText("");
        status.put("InstanceId", instance.path("Id").asInt());
        status.put("CompletedDate", completed.isEmpty() ? null : completed);
        status.put("PercentageComplete", total == 0 ? 0 : Math.min(100, answered * 100 / total));
        status.put("LastUpdatedBy", instance.path("LastUpdatedBy").asText());
        status.put("LastUpdatedDate", instance.path("LastUpdatedDate").asText());
        status.put("IsSignaturePresent", signed);
        status.put("IsAlreadyCompleted", !completed.isEmpty());
        return status;
    }

    private ObjectNode shared(ObjectNode instance, HttpExchange ex) {
        ObjectNode shared = JSON.createObjectNode();
        shared.set("InstanceStatus", status(instance));
        shared.set("Id", instance.get("Id"));
        shared.set("ClientId", instance.get("ClientId"));
        shared.put("TemplateId", instance.path("TemplateId").asInt());
        shared.set("OriginalStartedOn", instance.get("OriginalStartedOn"));
        shared.set("StartedOn", instance.get("StartedOn"));
        ArrayNode answers = shared.putArray("Answers");
        for (JsonNode sent : instance.path("Answers")) {
            ObjectNode answer = answers.addObject();
            answer.set("Id", sent.get("ClientId"));
            for (String field : new String[]{"ClientId", "QuestionId", "Value", "QNo", "Start", "End", "DocumentCount"}) {
                answer.set(field, sent.get(field));
            }
            answer.set("OriginalStart", sent.get("Start"));
            answer.set("OriginalEnd", sent.get("End"));
            ArrayNode comments = answer.putArray("CommentList");
            for (JsonNode comment : sent.path("CommentList")) comments.add(comment(comment, instance));
            answer.set("Documents", documentsOf(instance, sent.path("ClientId").asText()));
        }
        ArrayNode posts = shared.putArray("CtPostsList");
        for (JsonNode comment : instance.path("CtPostsList")) {
            ObjectNode post = comment(comment, instance);
            post.put("Creator", comment.path("UserName").asText(instance.path("JobUser").asText()));
            post.put("Updator", post.path("LastUpdatedBy").asText());
            post.putArray("Replies");
            posts.add(post);
        }
        shared.set("Documents", documentsOf(instance, null));
        return shared;
    }

    private ObjectNode comment(JsonNode sent, ObjectNode instance) {
        ObjectNode comment = JSON.createObjectNode();
        String by = sent.path("UserName").asText(instance.path("JobUser").asText());
        comment.set("Id", sent.get("ClientId"));
        comment.set("ClientId", sent.get("ClientId"));
        comment.set("Text", sent.get("Text"));
        comment.set("CreatedOn", sent.get("CreatedOn"));
        comment.set("LastUpdatedOn", sent.get("CreatedOn"));
        comment.put("LastUpdatedBy", by);
        comment.put("LastUpdatedByFullName", by);
        comment.put("Name", by);
        return comment;
    }

    /** The instance's documents of one answer, or those of no answer or no task when answerId is null. */
    private ArrayNode documentsOf(ObjectNode instance, String answerId) {
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode document : documents.values()) {
            String answer = document.path("ClientAnswerId").asText("");
            if (document.path("InstanceId").asText().equals(instance.path("Id").asText())
                    && (answerId == null ? answer.isEmpty() || answer.equals("null") || document.path("TaskId").asText("").isEmpty()
                    : answer.equals(answerId))) {
                ObjectNode item = list.addObject();
                item.set("Id", document.get("DocumentId"));
                item.set("ClientId", document.get("DocumentId"));
                item.set("DocumentURL", document.get("Url"));
            }
        }
        return list;
    }

    private boolean answered(JsonNode instance, String taskId) {
        for (JsonNode answer : instance.path("Answers")) {
            if (answer.path("QuestionId").asText().equals(taskId) && !answer.path("Value").asText("").isEmpty()) return true;
        }
        return false;
    }

    private ArrayNode tasks(JsonNode task, ArrayNode into) {
        for (JsonNode child : task.path("Children")) {
            into.add(child);
            tasks(child, into);
        }
        return into;
    }

    private ArrayNode required(JsonNode template, ArrayNode into) {
        for (JsonNode task : tasks(template, JSON.createArrayNode())) {
            if (task.path("Required").asBoolean() && task.path("IsActive").asBoolean(true)) into.add(task);
        }
        return into;
    }

    private ObjectNode find(Map<String, String> query) {
        ObjectNode instance = find(query.get("templateid"), query.get("locationid"));
        return instance != null && (query.get("projectid") == null
                || query.get("projectid").equals(instance.path("ProjectID").asText())) ? instance : null;
    }

    /** The latest stored instance of a template at a location. */
    private ObjectNode find(String templateId, String locationId) {
        ObjectNode found = null;
        for (ObjectNode instance : instances.values()) {
            if (instance.path("TemplateId").asText().equals(templateId) && instance.path("LocationId").asText().equals(locationId)) {
                found = instance;
            }
        }
        return found;
    }

    private ObjectNode byClientId(String clientId) {
        for (ObjectNode instance : instances.values()) {
            if (instance.path("ClientId").asText().equals(clientId)) return instance;
        }
        return null;
    }

    private JsonNode user(String name) {
        for (JsonNode user : data.path("users")) {
            if (user.path("UserName").asText().equalsIgnoreCase(name)) return user;
        }
        return null;
    }

    private JsonNode template(String id) {
        for (JsonNode template : data.path("templates")) {
            if (template.path("Id").asText().equals(id)) return template;
        }
        return null;
    }

    private void file(HttpExchange ex, String name) throws IOException {
        File file = name.startsWith("photos/") ? new File(photoDir, name.substring("photos/".length())) : new File(HOME, name);
        if (name.contains("..") || !file.isFile()) {
            error(ex, 404, 404, "No file " + name);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String base(HttpExchange ex) {
        return "https://" + ex.getRequestHeaders().getFirst("Host");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase(),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void error(HttpExchange ex, int status, int code, String message) throws IOException {
        ObjectNode error = JSON.createObjectNode();
        error.put("ErrorCode", code);
        error.put("Message", message);
        send(ex, status, error);
    }

    private static void send(HttpExchange ex, int status, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
