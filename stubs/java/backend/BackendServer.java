/*
 * Stand-in for the app's cloud backend, which cannot be reached from here: a small HTTP server on
 * 127.0.0.1 that keeps its data in memory. Its global config names the stand-in's own base URLs,
 * so every later call of the app comes back to it.
 *
 * State: the lists below hold JSON records shaped like what the app's data classes read; each
 * reply is worked out from them. A route is a method and a path pattern (its groups are the
 * call's arguments); routes marked "token" answer code 401 unless the token names a logged-in
 * account. Business errors are HTTP 200 with a code other than 200 in the body; a missing
 * project or company is HTTP 404.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {
    /** The company account the stand-in starts with. */
    public static final String COMPANY_USER = "demo";
    public static final String COMPANY_PASSWORD = "demo1234";
    /** A sub-account's password after a reset. */
    public static final String RESET_PASSWORD = "123456";

    /** Company accounts and their sub-accounts ("is_subuser"; "company_id" names the company). */
    public final List<JsonObject> accounts = new ArrayList<>();
    /** Token from a login -> its account. */
    public final Map<String, JsonObject> tokens = new HashMap<>();
    /** Decoration projects, as the create form posts them plus id, company and state. */
    public final List<JsonObject> projects = new ArrayList<>();
    /** A company's project categories. */
    public final List<JsonObject> cates = new ArrayList<>();
    /** Project logs, as the log screens post them (decoration_id, progress_id, type, ...). */
    public final List<JsonObject> logs = new ArrayList<>();
    /** A company's progress stages, which group a project's logs. */
    public final List<JsonObject> progresses = new ArrayList<>();
    /** Panoramas (a panorama log points at one). */
    public final List<JsonObject> panos = new ArrayList<>();
    /** Image (or uploaded file) id -> its bytes, served under images/. */
    public final Map<String, byte[]> images = new HashMap<>();
    /** Industries a panorama is filed under. */
    public final List<JsonObject> industries = new ArrayList<>();
    /** Panorama tasks: uploaded photos ("status" 0 while processing, then 1). */
    public final List<JsonObject> panoTasks = new ArrayList<>();
    /** Scene materials, one from each processed task ("task_id"); panoramas take them as scenes. */
    public final List<JsonObject> materials = new ArrayList<>();
    /** How long processing a panorama task takes. */
    public long taskMillis = 1000;
    private final ScheduledExecutorService processor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pano-tasks");
        t.setDaemon(true);
        return t;
    });

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final List<Route> routes = new ArrayList<>();
    private long nextId = 1;
    private String regions;

    /**
     * Port 0 takes any free port.
     */
    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());

        on("GET", "content/js/globalconfig", false, c -> ok(globalConfig()));
        on("POST", "api/company/app/login", false, this::login);
        on("GET", "api/common/regions", false, c -> reply(200, "application/json", regions().getBytes(StandardCharsets.UTF_8)));
        on("GET", "api/panorama/company/panos/(\\d+)/(\\d+)", true, this::panoList);
        on("GET", "api/company/app/appusers", true, this::subAccounts);
        on("POST", "api/company/app/appusers", true, this::addSubAccount);
        on("PUT", "api/company/app/appusers/(\\d+)/setenable", true, this::setEnable);
        on("PUT", "api/company/app/appusers/(\\d+)/resetpassword", true, this::resetPassword);
        on("PUT", "api/company/app/appusers/(\\d+)", true, this::rename);
        on("GET", "api/decoration/company/decorations/(\\d+)/(\\d+)", true, this::projectList);
        on("GET", "api/decoration/front/decorations/(\\d+)", false, this::projectDetail);
        on("GET", "api/decoration/company/decorationcates", true, c -> ok(ofCompany(cates, c)));
        on("POST", "api/decoration/company/decorations", true, this::createProject);
        on("PUT", "api/decoration/company/decorations/(\\d+)", true, this::updateProject);
        on("DELETE", "api/decoration/company/decorations/(\\d+)", true, this::deleteProject);
        on("POST", "api/decoration/company/decorations/(\\d+)/finish", true, this::finishProject);
        on("DELETE", "api/decoration/company/decorationlogs/(\\d+)", true, this::deleteLog);
        on("POST", "api/decoration/company/decorationlogs", true, this::createLog);
        on("PUT", "api/decoration/company/decorationlogs/(\\d+)", true, this::updateLog);
        on("GET", "api/decoration/company/decorationprogress", true, c -> ok(ofCompany(progresses, c)));
        on("GET", "api/panorama/company/industrys", true, c -> ok(gson.toJsonTree(industries)));
        on("POST", "api/panotask/upload", true, this::uploadPanoTask);
        on("GET", "api/panorama/company/panotasks", true, this::pendingTasks);
        on("POST", "api/panorama/company/panos", true, this::createPano);
        on("GET", "api/panorama/editor/scenematerials/(\\d+)/(\\d+)", true, this::sceneMaterials);
        on("POST", "api/panorama/editor/panos/(\\d+)/scenes", true, this::addScenes);
        on("GET", "business/decoration/(\\d+)", false, this::previewPage);
        on("GET", "panoview/(\\d+)", false, this::panoPage);
        on("GET", "images/([\\w.-]+)", false, this::image);
        on("POST", "api/(images|files)/upload", true, this::upload);
        seed();
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The address the app reads its global config from (the "globalconfig.url" setting).
     */
    public String configUrl() {
        return baseUrl() + "content/js/globalconfig?json=true";
    }

    // ---- the starting state ----

    /**
     * One company account with a sample project: a panorama log and a picture log.
     */
    private void seed() throws IOException {
        JsonObject company = record(accounts, "username", COMPANY_USER, "password", COMPANY_PASSWORD,
                "nickname", "示例装修公司", "phone", "13800000000", "avatar", addImage(new Color(4, 135, 255)),
                "max_appuser_count", 3, "is_subuser", false, "isenabled", true);
        company.add("company_id", company.get("id"));
        for (String stage : new String[]{"开工交底", "水电改造", "泥木施工", "油漆涂料", "竣工验收"}) {
            record(progresses, "company_id", company.get("id"), "name", stage, "sort", progresses.size() + 1);
        }
        for (String industry : new String[]{"家装", "工装", "软装"}) {
            record(industries, "name", industry, "sort", industries.size() + 1);
        }
        JsonObject project = addProject(company, obj("name", "阳光花园3栋1201", "cover_image_id", addImage(new Color(245, 209, 22)),
                "is_public", true, "floor_area", 89.5, "total_room", 3, "total_hall", 2, "total_bathroom", 1,
                "total_kitchen", 1, "total_balcony", 1, "leader", "王工", "leader_phone", "13900000000",
                "province_id", 10000, "city_id", 10100, "area_id", 10101, "address", "幸福路1号"));
        String picture = addImage(new Color(120, 190, 90));
        project.add("rich_remark", obj("content", "三室两厅，现代简约风格。", "image_ids", array(picture),
                "image_urls", array(imageUrl(picture))));
        JsonObject pano = record(panos, "company_id", company.get("id"), "name", "客厅全景",
                "cover_image_id", addImage(new Color(90, 140, 200)), "iscreated", true);
        addLog(project, obj("name", "客厅全景", "progress_id", progresses.get(0).get("id"), "type", 1, "pano_id", pano.get("id")));
        addLog(project, obj("name", "水电验收", "progress_id", progresses.get(1).get("id"), "type", 2,
                "rich_content", obj("content", "水电管线已验收。", "image_ids", array(picture), "image_urls", array(imageUrl(picture)))));
        for (String cate : new String[]{"家装", "工装", "软装"}) {
            record(cates, "company_id", company.get("id"), "name", cate, "sort", cates.size() + 1);
        }
    }

    /**
     * Adds a project of the creator's company from the fields the create form posts.
     */
    public JsonObject addProject(JsonObject creator, JsonObject fields) {
        JsonObject p = record(projects, "company_id", creator.get("company_id"), "company_appuser_id", creator.get("id"),
                "name", "", "cover_image_id", "", "cate_id", 0, "is_public", false, "floor_area", 0,
                "total_room", 0, "total_hall", 0, "total_bathroom", 0, "total_kitchen", 0, "total_balcony", 0,
                "leader", "", "leader_phone", "", "province_id", 0, "city_id", 0, "area_id", 0, "address", "",
                "rich_remark", obj("content", "", "image_ids", new JsonArray(), "image_urls", new JsonArray()),
                "isfeatured", false, "is_finish", false, "isrecyled", false);
        fields.entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        return p;
    }

    /**
     * Adds a log to a project from the fields the log screens post.
     */
    public JsonObject addLog(JsonObject project, JsonObject fields) {
        JsonObject log = record(logs, "decoration_id", project.get("id"), "name", "", "progress_id", 0, "type", 2,
                "pano_id", 0, "rich_content", obj("content", "", "image_ids", new JsonArray(), "image_urls", new JsonArray()),
                "content", "", "video_url", "");
        fields.entrySet().forEach(e -> log.add(e.getKey(), e.getValue()));
        return log;
    }

    /**
     * Stores a small solid picture and returns its image id.
     */
    public String addImage(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            image.setRGB(i % 64, i / 64, color.getRGB());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String id = (nextId++) + ".png";
        images.put(id, png.toByteArray());
        return id;
    }

    public String imageUrl(String imageId) {
        return imageId == null || imageId.isEmpty() ? "" : baseUrl() + "images/" + imageId;
    }

    // ---- accounts ----

    private Reply login(Call c) throws IOException {
        JsonObject body = c.json();
        boolean sub = body.has("is_subuser") && body.get("is_subuser").getAsBoolean();
        for (JsonObject a : accounts) {
            if (!str(a, "username").equals(str(body, "username")) || a.get("is_subuser").getAsBoolean() != sub) {
                continue;
            }
            if (!str(a, "password").equals(str(body, "password"))) {
                break;
            }
            if (!a.get("isenabled").getAsBoolean()) {
                return fail(403, "该子账号已被禁用");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, a);
            JsonObject company = find(accounts, a.get("company_id").getAsLong());
            return ok(obj("id", a.get("id"), "avatar", imageUrl(str(company, "avatar")), "phone", str(a, "phone"),
                    "nickname", str(a, "nickname"), "access_token", token,
                    "max_appuser_count", company.get("max_appuser_count")));
        }
        return fail(400, "用户名或密码错误");
    }

    private List<JsonObject> subAccountsOf(JsonObject company) {
        List<JsonObject> subs = new ArrayList<>();
        for (JsonObject a : accounts) {
            if (a.get("is_subuser").getAsBoolean() && a.get("company_id").equals(company.get("id"))) {
                subs.add(a);
            }
        }
        return subs;
    }

    private Reply subAccounts(Call c) {
        if (c.user.get("is_subuser").getAsBoolean()) {
            return fail(403, "子账号无权管理子账号");
        }
        JsonArray list = new JsonArray();
        for (JsonObject a : subAccountsOf(c.user)) {
            list.add(obj("id", a.get("id"), "username", a.get("username"), "nickname", a.get("nickname"),
                    "isenabled", a.get("isenabled"), "created", a.get("created")));
        }
        return ok(list);
    }

    private Reply addSubAccount(Call c) throws IOException {
        JsonObject body = c.json();
        if (c.user.get("is_subuser").getAsBoolean()) {
            return fail(403, "子账号无权管理子账号");
        }
        if (str(body, "username").isEmpty() || str(body, "password").isEmpty()) {
            return fail(400, "信息不完整");
        }
        if (subAccountsOf(c.user).size() >= c.user.get("max_appuser_count").getAsInt()) {
            return fail(400, "开通子账号数量已达上限");
        }
        for (JsonObject a : accounts) {
            if (a.get("is_subuser").getAsBoolean() && str(a, "username").equals(str(body, "username"))) {
                return fail(400, "该用户名已存在");
            }
        }
        record(accounts, "company_id", c.user.get("id"), "username", str(body, "username"), "nickname", str(body, "nickname"),
                "password", str(body, "password"), "phone", "", "is_subuser", true, "isenabled", true);
        return ok(null);
    }

    /**
     * The caller's own sub-account named by the path, or null.
     */
    private JsonObject subAccount(Call c) {
        JsonObject a = find(accounts, c.id(1));
        return a != null && !c.user.get("is_subuser").getAsBoolean() && a.get("company_id").equals(c.user.get("id"))
                && a.get("is_subuser").getAsBoolean() ? a : null;
    }

    private Reply setEnable(Call c) {
        JsonObject a = subAccount(c);
        if (a == null) {
            return fail(404, "子账号不存在");
        }
        a.addProperty("isenabled", Boolean.parseBoolean(c.query.get("isenabled")));
        return ok(null);
    }

    private Reply resetPassword(Call c) {
        JsonObject a = subAccount(c);
        if (a == null) {
            return fail(404, "子账号不存在");
        }
        a.addProperty("password", RESET_PASSWORD);
        return ok(null);
    }

    private Reply rename(Call c) throws IOException {
        JsonObject a = subAccount(c);
        String nickname = str(c.json(), "nickname");
        if (a == null || nickname.isEmpty()) {
            return fail(a == null ? 404 : 400, a == null ? "子账号不存在" : "信息不完整");
        }
        a.addProperty("nickname", nickname);
        return ok(null);
    }

    // ---- projects and logs ----

    private Reply panoList(Call c) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject p : panos) {
            if (p.get("company_id").equals(c.user.get("company_id"))) {
                list.add(obj("id", p.get("id"), "name", p.get("name"), "full_cover_image_url", imageUrl(str(p, "cover_image_id")),
                        "preview_url", baseUrl() + "panoview/" + p.get("id"), "created", p.get("created")));
            }
        }
        return ok(page(list, c));
    }

    private Reply projectList(Call c) {
        String keyword = c.query.getOrDefault("keyword", "");
        List<JsonElement> list = new ArrayList<>();
        for (int i = projects.size() - 1; i >= 0; i--) {
            JsonObject p = projects.get(i);
            if (p.get("company_id").equals(c.user.get("company_id")) && !p.get("isrecyled").getAsBoolean()
                    && str(p, "name").contains(keyword)) {
                list.add(view(p));
            }
        }
        return ok(page(list, c));
    }

    /**
     * Page number and size from the path's first two groups.
     */
    private JsonObject page(List<JsonElement> all, Call c) {
        int size = (int) c.id(2), from = Math.min(all.size(), (int) (c.id(1) - 1) * size);
        JsonArray list = new JsonArray();
        all.subList(from, Math.min(all.size(), from + size)).forEach(list::add);
        return obj("count", all.size(), "list", list);
    }

    /**
     * A project as the list and the detail read it.
     */
    private JsonObject view(JsonObject p) {
        JsonObject v = p.deepCopy();
        boolean finished = p.get("is_finish").getAsBoolean();
        v.addProperty("cover_image_url", imageUrl(str(p, "cover_image_id")));
        v.addProperty("status", finished ? 2 : 1);
        v.addProperty("status_text", finished ? "已完工" : "施工中");
        v.addProperty("province_text", region(p.get("province_id").getAsInt()));
        v.addProperty("city_text", region(p.get("city_id").getAsInt()));
        v.addProperty("area_text", region(p.get("area_id").getAsInt()));
        v.addProperty("preview_url", baseUrl() + "business/decoration/" + p.get("id"));
        JsonObject remark = p.getAsJsonObject("rich_remark");
        v.add("rich_remark", obj("content", remark.get("content"), "image_list", imageList(remark)));
        return v;
    }

    private JsonArray imageList(JsonObject rich) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < rich.getAsJsonArray("image_ids").size(); i++) {
            list.add(obj("image_id", rich.getAsJsonArray("image_ids").get(i), "image_url", rich.getAsJsonArray("image_urls").get(i)));
        }
        return list;
    }

    /**
     * The project's logs grouped by progress stage, in the stages' order.
     */
    private JsonArray progressLogs(JsonObject project) {
        JsonArray groups = new JsonArray();
        for (JsonObject stage : progresses) {
            JsonArray list = new JsonArray();
            for (JsonObject log : logs) {
                if (log.get("decoration_id").equals(project.get("id")) && log.get("progress_id").getAsLong() == stage.get("id").getAsLong()) {
                    int type = log.get("type").getAsInt();
                    list.add(obj("id", log.get("id"), "name", log.get("name"), "progress_id", stage.get("id"),
                            "progress_text", stage.get("name"), "type", type,
                            "type_text", type == 1 ? "全景" : type == 2 ? "图文" : "视频", "json_data", jsonData(log), "created", log.get("created")));
                }
            }
            if (list.size() > 0) {
                groups.add(obj("progress_id", stage.get("id"), "progress_text", stage.get("name"), "logs", list));
            }
        }
        return groups;
    }

    /**
     * What a log shows: its panorama (empty once the panorama is gone), its text and pictures, or
     * its video.
     */
    private String jsonData(JsonObject log) {
        int type = log.get("type").getAsInt();
        if (type == 1) {
            JsonObject pano = find(panos, log.get("pano_id").getAsLong());
            return pano == null ? "" : gson.toJson(obj("pano_id", pano.get("id"), "cover_image_url", imageUrl(str(pano, "cover_image_id")),
                    "iscreated", pano.get("iscreated"), "preview_url", baseUrl() + "panoview/" + pano.get("id")));
        }
        JsonObject rich = log.getAsJsonObject("rich_content");
        return gson.toJson(type == 2 ? obj("content", rich.get("content"), "image_list", imageList(rich))
                : obj("video_id", log.get("content"), "video_url", log.get("video_url")));
    }

    private Reply projectDetail(Call c) {
        JsonObject p = find(projects, c.id(1));
        if (p == null || p.get("isrecyled").getAsBoolean()) {
            return reply(404, obj("code", 404, "msg", "该项目不存在"));
        }
        if (find(accounts, p.get("company_id").getAsLong()) == null) {
            return reply(404, obj("code", 404, "msg", "该装修公司不存在"));
        }
        JsonObject v = view(p);
        v.add("progress_logs", progressLogs(p));
        return ok(v);
    }

    private Reply createProject(Call c) throws IOException {
        JsonObject fields = projectFields(c);
        return fields.has("code") ? reply(200, fields) : ok(obj("id", addProject(c.user, fields).get("id")));
    }

    /**
     * Any account of the project's company may edit it.
     */
    private Reply updateProject(Call c) throws IOException {
        JsonObject p = find(projects, c.id(1));
        if (p == null || p.get("isrecyled").getAsBoolean() || !p.get("company_id").equals(c.user.get("company_id"))) {
            return fail(404, "该项目不存在");
        }
        JsonObject fields = projectFields(c);
        if (fields.has("code")) {
            return reply(200, fields);
        }
        fields.entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        return ok(obj("id", p.get("id")));
    }

    /**
     * The create or edit form's fields (the floor area, sent as text, stored as a number), or the
     * error for a missing name, an unknown cover, picture or category.
     */
    private JsonObject projectFields(Call c) throws IOException {
        JsonObject body = c.json();
        String area = str(body, "floor_area");
        body.addProperty("floor_area", area.isEmpty() ? 0 : Double.parseDouble(area));
        long cate = body.get("cate_id").getAsLong();
        String error = str(body, "name").isEmpty() ? "项目名称不能为空"
                : !images.containsKey(str(body, "cover_image_id")) ? "封面图片不存在"
                : cate != 0 && !ofCompany(cates, c).contains(find(cates, cate)) ? "分类不存在" : null;
        for (JsonElement id : body.getAsJsonObject("rich_remark").getAsJsonArray("image_ids")) {
            error = error == null && !images.containsKey(id.getAsString()) ? "描述图片不存在" : error;
        }
        return error == null ? body : obj("code", 400, "msg", error);
    }

    /**
     * The caller's company's project named by the path, or null; a sub-account may not change it.
     */
    private JsonObject ownProject(Call c, long id) {
        JsonObject p = find(projects, id);
        return p != null && !c.user.get("is_subuser").getAsBoolean() && p.get("company_id").equals(c.user.get("company_id")) ? p : null;
    }

    private Reply deleteProject(Call c) {
        JsonObject p = ownProject(c, c.id(1));
        if (p == null) {
            return fail(403, "无权删除此项目");
        }
        p.addProperty("isrecyled", true);
        return ok(null);
    }

    private Reply finishProject(Call c) {
        JsonObject p = ownProject(c, c.id(1));
        if (p == null) {
            return fail(403, "无权完工此项目");
        }
        p.addProperty("is_finish", true);
        return ok(null);
    }

    private Reply deleteLog(Call c) {
        JsonObject log = find(logs, c.id(1));
        if (log == null || ownProject(c, log.get("decoration_id").getAsLong()) == null) {
            return fail(403, "无权删除此日志");
        }
        logs.remove(log);
        return ok(null);
    }

    // ---- publishing logs and panoramas ----

    /**
     * The log's project, stage and panorama must be the caller's company's; null when they are.
     */
    private String logProblem(Call c, JsonObject project, JsonObject body) {
        JsonObject stage = body.has("progress_id") ? find(progresses, body.get("progress_id").getAsLong()) : null;
        int type = body.has("type") ? body.get("type").getAsInt() : 0;
        JsonObject pano = type == 1 ? find(panos, body.get("pano_id").getAsLong()) : null;
        if (project == null || project.get("isrecyled").getAsBoolean() || !project.get("company_id").equals(c.user.get("company_id"))) {
            return "项目不存在";
        }
        if (str(body, "name").isEmpty() || type < 1 || type > 3) {
            return "信息不完整";
        }
        if (stage == null || !stage.get("company_id").equals(c.user.get("company_id"))) {
            return "进度不存在";
        }
        return type != 1 || pano != null && pano.get("company_id").equals(c.user.get("company_id")) ? null : "全景不存在";
    }

    private Reply createLog(Call c) throws IOException {
        JsonObject body = c.json();
        JsonObject project = body.has("decoration_id") ? find(projects, body.get("decoration_id").getAsLong()) : null;
        String problem = logProblem(c, project, body);
        if (problem != null) {
            return fail(400, problem);
        }
        JsonObject fields = new JsonObject();
        for (String key : new String[]{"name", "progress_id", "type", "pano_id", "rich_content", "content", "video_url"}) {
            if (body.has(key)) {
                fields.add(key, body.get(key));
            }
        }
        return ok(obj("id", addLog(project, fields).get("id")));
    }

    /**
     * An edit changes the log's name, stage, text and pictures; its type stays.
     */
    private Reply updateLog(Call c) throws IOException {
        JsonObject body = c.json(), log = find(logs, c.id(1));
        if (log == null) {
            return fail(404, "日志不存在");
        }
        body.add("type", log.get("type"));
        body.add("pano_id", log.get("pano_id"));
        String problem = logProblem(c, find(projects, log.get("decoration_id").getAsLong()), body);
        if (problem != null) {
            return fail(400, problem);
        }
        for (String key : new String[]{"name", "progress_id", "rich_content", "content"}) {
            if (body.has(key)) {
                log.add(key, body.get(key));
            }
        }
        return ok(null);
    }

    private JsonArray ofCompany(List<JsonObject> list, Call c) {
        JsonArray mine = new JsonArray();
        list.stream().filter(r -> r.get("company_id").equals(c.user.get("company_id"))).forEach(mine::add);
        return mine;
    }

    /**
     * A plain field of a multipart body, "" when absent.
     */
    private static String formField(Call c, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r]*)\r\n")
                .matcher(new String(c.raw, StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : "";
    }

    /**
     * Each uploaded photo becomes a task, for a new panorama or for the one "pano_id" names; it is
     * processed after taskMillis.
     */
    private Reply uploadPanoTask(Call c) throws IOException {
        String panoId = formField(c, "pano_id");
        JsonObject pano = panoId.isEmpty() ? null : find(panos, Long.parseLong(panoId));
        if (!panoId.isEmpty() && (pano == null || !pano.get("company_id").equals(c.user.get("company_id")))) {
            return fail(404, "全景不存在");
        }
        JsonArray tasks = new JsonArray();
        for (Map.Entry<String, byte[]> part : c.files().entrySet()) {
            if (ImageIO.read(new ByteArrayInputStream(part.getValue())) == null) {
                return fail(400, "不是图片文件");
            }
            String filename = new String(part.getKey().substring(part.getKey().indexOf('-') + 1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String imageId = (nextId++) + ".jpg";
            images.put(imageId, part.getValue());
            JsonObject task = record(panoTasks, "company_id", c.user.get("company_id"), "pano_id", pano == null ? 0 : pano.get("id"),
                    "name", filename.replaceFirst("\\.[^.]*$", ""), "filename", filename, "image_id", imageId, "status", 0);
            processor.schedule(() -> processed(task), taskMillis, TimeUnit.MILLISECONDS);
            tasks.add(obj("id", task.get("id"), "name", task.get("name"), "filename", filename));
        }
        return tasks.size() == 0 ? fail(400, "没有上传文件") : ok(tasks);
    }

    /**
     * A processed task yields its scene material.
     */
    private synchronized void processed(JsonObject task) {
        task.addProperty("status", 1);
        record(materials, "company_id", task.get("company_id"), "task_id", task.get("id"), "name", task.get("name"), "image_id", task.get("image_id"));
        panos.forEach(this::build);
    }

    private Reply pendingTasks(Call c) {
        JsonArray pending = new JsonArray();
        for (JsonElement t : ofCompany(panoTasks, c)) {
            if (t.getAsJsonObject().get("status").getAsInt() == 0) {
                pending.add(obj("id", t.getAsJsonObject().get("id"), "name", t.getAsJsonObject().get("name"), "pano_id", t.getAsJsonObject().get("pano_id")));
            }
        }
        return ok(pending);
    }

    private Reply createPano(Call c) throws IOException {
        JsonObject body = c.json();
        JsonArray taskIds = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("upload_scene_list")) {
            JsonObject task = find(panoTasks, e.getAsJsonObject().get("task_id").getAsLong());
            if (task == null || !task.get("company_id").equals(c.user.get("company_id"))) {
                return fail(400, "场景任务不存在");
            }
            taskIds.add(task.get("id"));
        }
        if (str(body, "name").isEmpty() || taskIds.size() == 0) {
            return fail(400, "信息不完整");
        }
        JsonObject pano = record(panos, "company_id", c.user.get("company_id"), "name", str(body, "name"), "cover_image_id", "",
                "iscreated", false, "scenes", new JsonArray(), "task_ids", taskIds);
        for (String key : new String[]{"is_public", "cate_id", "industry_id", "province_id", "city_id", "area_id"}) {
            pano.add(key, body.get(key));
        }
        build(pano);
        return ok(obj("id", pano.get("id")));
    }

    /**
     * A new panorama is made, its scenes named after its tasks, once every task it was created
     * from is processed.
     */
    private void build(JsonObject pano) {
        if (pano.get("iscreated").getAsBoolean() || !pano.has("task_ids")) {
            return;
        }
        List<JsonObject> made = new ArrayList<>();
        for (JsonElement id : pano.getAsJsonArray("task_ids")) {
            made.add(materials.stream().filter(m -> m.get("task_id").equals(id)).findFirst().orElse(null));
        }
        if (!made.contains(null)) {
            made.forEach(m -> addScene(pano, m, str(m, "name")));
            pano.addProperty("iscreated", true);
        }
    }

    private void addScene(JsonObject pano, JsonObject material, String name) {
        if (!pano.has("scenes")) {
            pano.add("scenes", new JsonArray());
        }
        pano.getAsJsonArray("scenes").add(obj("material_id", material.get("id"), "name", name));
        if (str(pano, "cover_image_id").isEmpty()) {
            pano.add("cover_image_id", material.get("image_id"));
        }
    }

    /**
     * The company's materials, newest first.
     */
    private Reply sceneMaterials(Call c) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : ofCompany(materials, c)) {
            JsonObject m = e.getAsJsonObject();
            list.add(0, obj("id", m.get("id"), "task_id", m.get("task_id"), "name", m.get("name"), "image_url", imageUrl(str(m, "image_id"))));
        }
        return ok(page(list, c));
    }

    private Reply addScenes(Call c) throws IOException {
        JsonObject pano = find(panos, c.id(1));
        if (pano == null || !pano.get("company_id").equals(c.user.get("company_id"))) {
            return fail(404, "全景不存在");
        }
        List<JsonObject> scenes = new ArrayList<>();
        for (JsonElement e : gson.getAdapter(JsonElement.class).fromJson(c.body).getAsJsonArray()) {
            JsonObject material = find(materials, e.getAsJsonObject().get("material_id").getAsLong());
            if (material == null || !material.get("company_id").equals(c.user.get("company_id"))) {
                return fail(400, "素材不存在");
            }
            scenes.add(obj("material", material, "name", str(e.getAsJsonObject(), "name")));
        }
        scenes.forEach(s -> addScene(pano, s.getAsJsonObject("material"), str(s, "name")));
        return ok(null);
    }

    // ---- pages and images ----

    /**
     * The project's public page: cover, facts, description and its logs; a panorama opens through
     * window.open.
     */
    private Reply previewPage(Call c) {
        JsonObject p = find(projects, c.id(1));
        if (p == null || p.get("isrecyled").getAsBoolean()) {
            return reply(404, "text/html", "<h1>该项目不存在</h1>".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject v = view(p);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(str(p, "name"))).append("</title></head><body><img src=\"").append(str(v, "cover_image_url"))
                .append("\" width=\"100%\"><h1>").append(esc(str(p, "name"))).append("</h1><p>").append(str(v, "status_text"))
                .append(" · ").append(p.get("floor_area")).append("平 · ").append(esc(str(v, "province_text") + str(v, "city_text")
                        + str(v, "area_text") + str(p, "address"))).append("</p><p>")
                .append(esc(str(v.getAsJsonObject("rich_remark"), "content"))).append("</p>");
        for (JsonElement group : progressLogs(p)) {
            html.append("<h2>").append(esc(str(group.getAsJsonObject(), "progress_text"))).append("</h2>");
            for (JsonElement e : group.getAsJsonObject().getAsJsonArray("logs")) {
                JsonObject log = e.getAsJsonObject();
                html.append("<h3>").append(esc(str(log, "name"))).append("</h3>");
                JsonObject data = str(log, "json_data").isEmpty() ? new JsonObject() : JsonParser.parseString(str(log, "json_data")).getAsJsonObject();
                if (data.has("pano_id")) {
                    html.append("<a href=\"javascript:void(0)\" onclick=\"window.open('").append(str(data, "preview_url"))
                            .append("')\"><img src=\"").append(str(data, "cover_image_url")).append("\" width=\"100%\">查看全景</a>");
                } else if (data.has("image_list")) {
                    html.append("<p>").append(esc(str(data, "content"))).append("</p>");
                    data.getAsJsonArray("image_list").forEach(i -> html.append("<img src=\"").append(str(i.getAsJsonObject(), "image_url")).append("\" width=\"30%\">"));
                } else if (data.has("video_url")) {
                    html.append("<video src=\"").append(str(data, "video_url")).append("\" controls width=\"100%\"></video>");
                }
            }
        }
        return reply(200, "text/html;charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply panoPage(Call c) {
        JsonObject pano = find(panos, c.id(1));
        if (pano == null) {
            return reply(404, "text/html", "<h1>该全景不存在</h1>".getBytes(StandardCharsets.UTF_8));
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(str(pano, "name")) + "</title></head><body>"
                + "<img src=\"" + imageUrl(str(pano, "cover_image_id")) + "\" width=\"100%\"></body></html>";
        return reply(200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Reply image(Call c) {
        byte[] bytes = images.get(c.arg(1));
        return bytes == null ? reply(404, obj("code", 404, "msg", "not found"))
                : reply(200, Objects.toString(URLConnection.guessContentTypeFromName(c.arg(1)), "application/octet-stream"), bytes);
    }

    /**
     * Stores each file of a multipart upload (a picture or a video) and answers its id and the
     * address it is served at, with a picture's size.
     */
    private Reply upload(Call c) throws IOException {
        JsonArray files = new JsonArray();
        for (Map.Entry<String, byte[]> part : c.files().entrySet()) {
            int dot = part.getKey().lastIndexOf('.');
            String id = (nextId++) + (dot < 0 ? "" : part.getKey().substring(dot));
            images.put(id, part.getValue());
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(part.getValue()));
            files.add(obj("file_id", id, "file_url", imageUrl(id), "thumb_url", imageUrl(id),
                    "width", image == null ? null : image.getWidth(), "height", image == null ? null : image.getHeight()));
        }
        return files.size() == 0 ? fail(400, "没有上传文件") : ok(files);
    }

    // ---- global config and regions ----

    private JsonObject globalConfig() {
        return obj("VERSION", "1.0", "COPYRIGHT", "", "COOKIE_DOMAIN", "127.0.0.1", "CLOUD_API", baseUrl(),
                "CLOUD_FILE_API", baseUrl(), "CLOUD_APP_API", baseUrl(), "COMPANY_COOKIE_NAME", "login_company_ticket");
    }

    /**
     * A region's name from its id: province p is p0000, its city c is pc00, and that city's
     * district a is pca (two digits each).
     */
    private static String region(int id) {
        if (id <= 0) {
            return "";
        }
        int p = id / 10000, c = id / 100 % 100, a = id % 100;
        return c == 0 ? String.format("省份%02d", p) : a == 0 ? String.format("城市%02d-%02d", p, c) : String.format("区县%02d-%02d-%02d", p, c, a);
    }

    /**
     * The whole region tree, 34 provinces of 12 cities of 10 districts.
     */
    private String regions() {
        if (regions == null) {
            JsonArray provinces = new JsonArray();
            for (int p = 1; p <= 34; p++) {
                JsonArray cities = new JsonArray();
                for (int c = 1; c <= 12; c++) {
                    JsonArray areas = new JsonArray();
                    for (int a = 1; a <= 10; a++) {
                        areas.add(regionNode(p * 10000 + c * 100 + a, null));
                    }
                    cities.add(regionNode(p * 10000 + c * 100, areas));
                }
                provinces.add(regionNode(p * 10000, cities));
            }
            regions = gson.toJson(obj("code", 200, "msg", "ok", "data", obj("version", 1, "list", provinces)));
        }
        return regions;
    }

    private static JsonObject regionNode(int id, JsonArray children) {
        JsonObject node = obj("id", id, "name", region(id), "ext_name", region(id));
        if (children != null) {
            node.add("children", children);
        }
        return node;
    }

    // ---- records and JSON ----

    /**
     * Adds a record with a new id and the creation time to a list.
     */
    public JsonObject record(List<JsonObject> list, Object... keysAndValues) {
        JsonObject r = obj("id", nextId++);
        obj(r, keysAndValues).addProperty("created", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        list.add(r);
        return r;
    }

    private static JsonObject find(List<JsonObject> list, long id) {
        for (JsonObject r : list) {
            if (r.get("id").getAsLong() == id) {
                return r;
            }
        }
        return null;
    }

    public static JsonObject obj(Object... keysAndValues) {
        return obj(new JsonObject(), keysAndValues);
    }

    private static JsonObject obj(JsonObject o, Object... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], json(keysAndValues[i + 1]));
        }
        return o;
    }

    public static JsonArray array(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            a.add(json(v));
        }
        return a;
    }

    private static JsonElement json(Object v) {
        return v instanceof JsonElement ? (JsonElement) v : new Gson().toJsonTree(v);
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- HTTP ----

    private interface Handler {
        Reply handle(Call call) throws IOException;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final boolean token;
        final Handler handler;

        Route(String method, Pattern path, boolean token, Handler handler) {
            this.method = method;
            this.path = path;
            this.token = token;
            this.handler = handler;
        }
    }

    /**
     * One request: the groups of its path, its query, its body and the account its token names.
     */
    private static class Call {
        Matcher path;
        final Map<String, String> query = new HashMap<>();
        String body;
        byte[] raw;
        String type;
        JsonObject user;

        String arg(int group) {
            return path.group(group);
        }

        long id(int group) {
            return Long.parseLong(path.group(group));
        }

        /**
         * The files of a multipart body, by the file names they were sent with.
         */
        Map<String, byte[]> files() {
            Map<String, byte[]> files = new LinkedHashMap<>();
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (!boundary.find()) {
                return files;
            }
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
                int end = part.indexOf("\r\n\r\n");
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
                if (file.find() && part.endsWith("\r\n")) {
                    files.put(files.size() + "-" + file.group(1), part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            return files;
        }

        /**
         * The body, read as strictly as a JSON server reads it.
         */
        JsonObject json() throws IOException {
            return body.isEmpty() ? new JsonObject() : new Gson().getAdapter(JsonElement.class).read(new JsonReader(new StringReader(body))).getAsJsonObject();
        }
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private void on(String method, String path, boolean token, Handler handler) {
        routes.add(new Route(method, Pattern.compile("/" + path), token, handler));
    }

    private Reply ok(Object data) {
        return reply(200, obj("code", 200, "msg", "ok", "data", data == null ? com.google.gson.JsonNull.INSTANCE : data));
    }

    private Reply fail(int code, String msg) {
        return reply(200, obj("code", code, "msg", msg));
    }

    private Reply reply(int status, JsonObject body) {
        return reply(status, "application/json;charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply reply(int status, String type, byte[] bytes) {
        return new Reply(status, type, bytes);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Call call = new Call();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            call.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        call.raw = readAll(exchange);
        call.body = new String(call.raw, StandardCharsets.UTF_8);
        call.type = exchange.getRequestHeaders().getFirst("Content-Type");
        call.user = tokens.get(call.query.get("token"));
        if (call.user != null && (!accounts.contains(call.user) || !call.user.get("isenabled").getAsBoolean())) {
            call.user = null;
        }
        Reply reply = reply(404, obj("code", 404, "msg", "not found"));
        for (Route route : routes) {
            Matcher m = route.path.matcher(exchange.getRequestURI().getPath());
            if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                call.path = m;
                try {
                    reply = route.token && call.user == null ? fail(401, "请先登录") : route.handler.handle(call);
                } catch (IOException | RuntimeException e) {
                    reply = reply(400, obj("code", 400, "msg", String.valueOf(e)));
                }
                break;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
