// Stands in for the app's backend, which can't be had: indexapp.php (parameters c and a) on port
// 8081 with the images, play pages, share pages and apk file it names, and the about page on port
// 8080. JDK HttpServer only; seed data from stubs/data, state kept in memory.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class Backend {

    public static final int PORT = 8081, ABOUT_PORT = 8080;

    private static Backend instance;

    /** Starts the server once (both ports) and returns it; later calls return the same one. */
    public static synchronized Backend start() {
        if (instance == null) {
            try {
                Backend b = new Backend(dataDir());
                b.listen();
                instance = b;
            } catch (IOException e) {
                throw new IllegalStateException("backend did not start: " + e, e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend on http://127.0.0.1:" + PORT + "/indexapp.php and http://127.0.0.1:" + ABOUT_PORT + "/app/about.html");
        Thread.currentThread().join();
    }

    // ---- accessors for tests: what only the server knows ----

    /** The last SMS code sent to the phone, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The user registered with this phone, or null. */
    public synchronized User user(String mobile) {
        return byMobile.get(mobile);
    }

    /** Orders in the order they were made. */
    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    /** The current apk info from config.json (version_code, version_name, apk_msg); changes apply to the next GetApkInfo. */
    public JSONObject apk() {
        return apk;
    }

    /** The stored upload with the name UploadFile returned. */
    public File upload(String image) {
        return new File(uploadDir, image);
    }

    public static class User {
        public String id, mobile, uname = "", sex = "", wx = "", headimg = "", password = "";
        public int identity, points, totalpoints;
        public final Map<Integer, Progress> works = new LinkedHashMap<>();
        public final List<Coupon> coupons = new ArrayList<>();
        /** task id -> day (yyyy-MM-dd) it was done. */
        public final Map<Integer, String> tasksDone = new HashMap<>();
        /** day of the last unlock by sharing. */
        public String unlockShareDay = "";
        String addtime;
    }

    public static class Progress {
        public boolean added;
        public final Set<Integer> finished = new HashSet<>(), unlocked = new HashSet<>();
        public int lastUnitId, lastSectionId;
        String addtime, updatetime;
    }

    public static class Coupon {
        public int id;
        public String discount, expiretime, used = "0";
    }

    public static class Order {
        public String outTradeNo, userId, userName, planStartTime, planEndTime, discountCode, status, addtime;
        public int lessonId, classId, rid;
        public double amount;
    }

    // ---- state ----

    private final File data, uploadDir;
    private final JSONObject config, apk;
    private final String host, imgPrefix, base;
    private final byte[] apkBytes;
    private final JSONArray types, schools, teachers, lessons, classes, subjects;
    private final List<Work> works = new ArrayList<>();
    private final Map<Integer, Sec> sections = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> byId = new LinkedHashMap<>(), byMobile = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<Integer, String[]> shares = new HashMap<>(); // share id -> {user id, type, coursework id}
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 1001, nextShareId = 1, nextCouponId = 1, nextOrder = 1, nextUpload = 1;

    private static class Work {
        JSONObject o;
        final List<Sec> secs = new ArrayList<>();
    }

    private static class Sec {
        Work work;
        JSONObject unit, o;
        int id, index;
    }

    private static File dataDir() {
        String dir = System.getProperty("backend.data");
        if (dir != null) return new File(dir);
        File f = new File("stubs/data");
        if (f.isDirectory()) return f;
        try { // target/test-classes -> project root
            File classes = new File(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return new File(classes.getParentFile().getParentFile(), "stubs/data");
        } catch (Exception e) {
            return f;
        }
    }

    private Backend(File data) throws IOException {
        this.data = data;
        config = read("config.json");
        JSONObject l = read("lessons.json"), w = read("courseworks.json");
        host = config.getString("host");
        base = "http://" + host + ":" + PORT + "/";
        imgPrefix = base + "img/";
        apk = config.getJSONObject("apk");
        apkBytes = new byte[apk.getIntValue("size")];
        // The file is filled with a computed repeating byte pattern of the configured size, so a
        // download has the right length but does not install; the real server sends a genuine apk.
        for (int i = 0; i < apkBytes.length; i++) apkBytes[i] = (byte) (i * 31 % 251);
        types = l.getJSONArray("types");
        schools = l.getJSONArray("schools");
        teachers = l.getJSONArray("teachers");
        lessons = l.getJSONArray("lessons");
        classes = l.getJSONArray("classes");
        subjects = w.getJSONArray("subjects");
        for (Object o : w.getJSONArray("courseworks")) {
            Work work = new Work();
            work.o = (JSONObject) o;
            for (Object u : work.o.getJSONArray("units")) {
                for (Object s : ((JSONObject) u).getJSONArray("sections")) {
                    Sec sec = new Sec();
                    sec.work = work;
                    sec.unit = (JSONObject) u;
                    sec.o = (JSONObject) s;
                    sec.id = sec.o.getIntValue("id");
                    sec.index = work.secs.size();
                    work.secs.add(sec);
                    sections.put(sec.id, sec);
                }
            }
            works.add(work);
        }
        uploadDir = Files.createTempDirectory("backend-uploads").toFile();
        uploadDir.deleteOnExit();
    }

    private JSONObject read(String name) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    private void listen() throws IOException {
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        api.createContext("/", this::serve);
        api.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        HttpServer about = HttpServer.create(new InetSocketAddress("127.0.0.1", ABOUT_PORT), 0);
        about.createContext("/app/about.html", ex -> {
            StringBuilder b = new StringBuilder("<h3>关于九漫学堂</h3>");
            for (Object line : config.getJSONArray("about")) b.append("<p>").append(line).append("</p>");
            b.append("<p>最新版本：").append(apk.getString("version_name")).append("</p>");
            send(ex, 200, "text/html; charset=utf-8", html("关于我们", b.toString()));
        });
        // started from a daemon thread so that the dispatcher threads are daemons too: the server never keeps a JVM alive
        Thread starter = new Thread(() -> {
            api.start();
            about.start();
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/indexapp.php")) {
                Map<String, String> p = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                params(ex, p, files);
                Object reply;
                synchronized (this) {
                    reply = action(p, files);
                }
                if (reply instanceof String) {
                    String s = (String) reply;
                    send(ex, 200, s.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/img/code/")) {
                codeImage(ex, path.substring("/img/code/".length()));
            } else if (path.startsWith("/img/")) {
                file(ex, new File(new File(data, "img"), path.substring(5)), "image/png");
            } else if (path.startsWith("/upload/")) {
                file(ex, new File(uploadDir, path.substring(8)), "image/png");
            } else if (path.equals("/apk/" + apk.getString("file"))) {
                apkFile(ex);
            } else if (path.startsWith("/play/")) {
                play(ex, path.substring(6).replace(".html", ""));
            } else if (path.equals("/share.html")) {
                Map<String, String> p = new HashMap<>();
                params(ex, p, null);
                synchronized (this) {
                    send(ex, 200, "text/html; charset=utf-8", html(config.getJSONObject("share").getString("title"), sharePage(p)));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Query string, urlencoded form body and multipart/form-data (files go to files). */
    private static void params(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) multipart(body, m.group(1), p, files);
        } else {
            form(new String(body, StandardCharsets.UTF_8), p);
        }
    }

    private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int headEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(all.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (head.contains("filename=")) {
                    if (files != null) files.put(name.group(1), value);
                } else {
                    p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static void file(HttpExchange ex, File f, String type) throws IOException {
        if (f.isFile() && !f.getName().startsWith(".")) {
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The apk with Range support: "bytes=from-" or "bytes=from-to" gives 206 Partial Content. */
    private void apkFile(HttpExchange ex) throws IOException {
        int size = apkBytes.length, from = 0, to = size - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null) {
            // Only "bytes=first-last" and "bytes=first-" are read. A suffix range such as
            // bytes=-500, or a unit other than bytes, fails the match and still gets a 206 with
            // the whole file. HTTP would give the last 500 bytes, or a plain 200 for an ignored
            // unit. In a list of ranges only the first is served.
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
            if (m.find()) {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(Integer.parseInt(m.group(2)), size - 1);
            }
            if (from >= size || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        byte[] part = java.util.Arrays.copyOfRange(apkBytes, from, to + 1);
        send(ex, range == null ? 200 : 206, "application/vnd.android.package-archive", part);
    }

    private void play(HttpExchange ex, String id) throws IOException {
        String title = null;
        synchronized (this) {
            if (id.startsWith("demo")) {
                JSONObject lesson = find(lessons, "id", id.substring(4));
                if (lesson != null) title = lesson.getString("lessonname") + " 试听";
            } else if (id.matches("\\d+") && sections.containsKey(Integer.valueOf(id))) {
                Sec s = sections.get(Integer.valueOf(id));
                title = s.unit.getString("unit_name") + " " + s.o.getString("section_name");
            }
        }
        if (title == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html; charset=utf-8", html(title, "<h3>" + title + "</h3><p>正在播放</p>"));
        }
    }

    /** The spread code picture: the chosen spread image with a pattern drawn from the code. */
    private void codeImage(HttpExchange ex, String name) throws IOException {
        Matcher m = Pattern.compile("(\\w+)_(\\d+)\\.png").matcher(name);
        JSONArray spread = config.getJSONArray("spread");
        int n = m.matches() ? Integer.parseInt(m.group(2)) : 0;
        if (n < 1 || n > spread.size()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.setProperty("java.awt.headless", "true");
        BufferedImage bg = ImageIO.read(new File(new File(data, "img"), spread.getString(n - 1)));
        BufferedImage img = new BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.drawImage(bg, 0, 0, 120, 180, null);
        g.setColor(Color.WHITE);
        g.fillRect(30, 100, 60, 60);
        g.setColor(Color.BLACK);
        int h = m.group(1).hashCode();
        for (int i = 0; i < 36; i++) {
            if (((h >>> (i % 32)) & 1) == 1 || i % 7 == 0) g.fillRect(33 + (i % 6) * 9, 103 + (i / 6) * 9, 9, 9);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private String sharePage(Map<String, String> p) {
        JSONObject share = config.getJSONObject("share");
        StringBuilder b = new StringBuilder("<h3>" + share.getString("title") + "</h3>");
        JSONObject lesson = find(lessons, "id", p.get("lessonid"));
        if (lesson != null) b.append("<p>").append(lesson.getString("lessonname")).append("</p>");
        String[] s = shares.get(toInt(p.get("share_id"), 0));
        if (s != null && s[1].equals("2")) b.append("<p>").append(workName(work(toInt(s[2], 0)))).append("</p>");
        if (p.containsKey("code")) b.append("<p>邀请码：").append(p.get("code")).append("</p>");
        b.append("<p>").append(share.getString("desc")).append("</p>");
        return b.toString();
    }

    // ---- actions ----

    private Object action(Map<String, String> p, Map<String, byte[]> files) throws Exception {
        String c = p.getOrDefault("c", ""), a = p.getOrDefault("a", "");
        switch ((c + "/" + a).toLowerCase()) {
            case "sendmessage/sendsms": return sendSms(p);
            case "user/loginbymobile": return loginByMobile(p);
            case "user/loginmobile": return loginMobile(p);
            case "user/updateuser": return updateUser(p);
            case "upload/uploadfile": return uploadFile(p, files);
            case "user/queryteachercontactinfo": return teacherContact(p);
            case "room/gethometypes": return homeTypes();
            case "room/ordermessage": return orderMessage();
            case "lesson/querylessoncanorder": return lessonsCanOrder(p);
            case "lesson/queryclasscanorder": return classesCanOrder(p);
            case "teacher/querylessonteacher": return lessonTeacher(p);
            case "lesson/getlessonshareurl": return lessonShareUrl(p);
            case "lesson/queryusercoupon": return userCoupons(p);
            case "unipay/orderclass": return orderClass(p);
            case "unipay/alipaygenerateordermessage": return alipayOrder(p);
            case "coursework/querycoursesubject": return courseSubjects();
            case "coursework/querycoursework": return courseWorks(p);
            case "coursework/addusercoursework": return addUserCourseWork(p);
            case "coursework/queryusercoursework": return userCourseWorks(p);
            case "coursework/queryusercourseworkdetail": return userCourseWorkDetail(p);
            case "coursework/queryusercourseworkfinished": return userCourseWorkFinished(p);
            case "coursework/queryonecourseunitsection": return oneSection(p);
            case "coursework/updateuserunitsectionstatus": return updateSectionStatus(p);
            case "coursework/queryuserunitsectioncontinue": return sectionContinue(p);
            case "coursework/querycoursesharelink": return courseShareLink(p);
            case "coursework/queryuserunlockdaily": return unlockDaily(p);
            case "coursework/handleuserunlockdaily": return handleUnlockDaily(p);
            case "coursework/queryusertaskdaily": return taskDaily(p);
            case "coursework/handleusertaskdaily": return handleTaskDaily(p);
            case "coursework/queryuserwealth": return wealth(p);
            case "coursework/getapkinfo": return apkInfo(p);
            case "spread/queryspreadimage": return spreadImages();
            case "spread/generatespreadcode": return spreadCode(p);
            default: return fail(404, "未知接口 " + c + "/" + a);
        }
    }

    // accounts

    private Object sendSms(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (!mobile.matches("1\\d{10}")) return fail(0, "手机号码格式不正确");
        // No SMS leaves this server. The six-digit code is printed to standard output and kept in
        // smsCodes, where tests read it through lastSmsCode. The real service delivers it to the
        // phone.
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return ok().fluentPut("msg", "验证码已发送");
    }

    /** SMS code login; the first login creates the user (password 0 until one is set). */
    private Object loginByMobile(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", ""), code = p.getOrDefault("code", "");
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) return fail(400, "验证码错误");
        smsCodes.remove(mobile);
        User u = byMobile.get(mobile);
        if (u == null) {
            u = new User();
            u.id = String.valueOf(nextUserId++);
            u.mobile = mobile;
            u.points = u.totalpoints = config.getIntValue("newuser_points");
            u.addtime = now();
            for (Object o : config.getJSONArray("coupons")) {
                Coupon cp = new Coupon();
                cp.id = nextCouponId++;
                cp.discount = ((JSONObject) o).getString("discount");
                cp.expiretime = ((JSONObject) o).getString("expiretime");
                u.coupons.add(cp);
            }
            byId.put(u.id, u);
            byMobile.put(mobile, u);
        }
        return userReply(u);
    }

    private Object loginMobile(Map<String, String> p) {
        User u = byMobile.get(p.getOrDefault("mobile", ""));
        if (u == null) return fail(404, "该手机号未注册");
        if (u.password.isEmpty() || !u.password.equalsIgnoreCase(p.getOrDefault("password", ""))) return fail(400, "密码错误");
        return userReply(u);
    }

    private JSONObject userReply(User u) {
        return ok().fluentPut("id", u.id).fluentPut("userid", u.id).fluentPut("password", u.password.isEmpty() ? 0 : 1)
                .fluentPut("uname", enc(u.uname)).fluentPut("sex", enc(u.sex)).fluentPut("headimg", enc(u.headimg))
                .fluentPut("headimgpath", base + "upload/").fluentPut("bindmobile", u.mobile).fluentPut("wx", u.wx)
                .fluentPut("identity", u.identity).fluentPut("adid", 0).fluentPut("expired", 0)
                .fluentPut("hasownerroom", 0).fluentPut("hasotherroom", 0).fluentPut("bindrid", 0);
    }

    private Object updateUser(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        if (u == null) return fail(0, "用户不存在");
        if (p.containsKey("uname")) u.uname = p.get("uname");
        if (p.containsKey("sex")) u.sex = p.get("sex");
        if (p.containsKey("wx")) u.wx = p.get("wx");
        if (p.containsKey("headimg")) u.headimg = p.get("headimg");
        if (p.containsKey("identity")) u.identity = toInt(p.get("identity"), u.identity);
        if (!p.getOrDefault("password", "").isEmpty()) u.password = p.get("password").toLowerCase();
        return ok().fluentPut("msg", "修改成功");
    }

    private Object uploadFile(Map<String, String> p, Map<String, byte[]> files) throws IOException {
        User u = byId.get(p.getOrDefault("id", ""));
        byte[] file = files.get("file");
        if (u == null) return fail(401, "请先登录");
        if (file == null || file.length == 0) return fail(400, "没有收到文件");
        String name = p.getOrDefault("filename", "");
        String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).replaceAll("[^.\\w]", "") : ".png";
        String image = "u" + u.id + "_" + (nextUpload++) + ext;
        try (FileOutputStream out = new FileOutputStream(new File(uploadDir, image))) {
            out.write(file);
        }
        return ok().fluentPut("image", image);
    }

    private Object teacherContact(Map<String, String> p) {
        JSONObject lesson = find(lessons, "id", p.get("lessonid"));
        JSONObject t = lesson == null ? null : find(teachers, "userid", lesson.getString("teacheruserid"));
        if (t == null) return fail(404, "没有找到老师");
        return ok().fluentPut("bindrid", t.getIntValue("rid")).fluentPut("headimgpath", imgPrefix).fluentPut("userid", t.getString("userid"))
                .fluentPut("wx", t.getString("wxaccount")).fluentPut("uname", enc(t.getString("teachername"))).fluentPut("sex", t.getString("sex"))
                .fluentPut("identity", 2).fluentPut("phone", t.getString("mobile")).fluentPut("headimg", t.getString("faceimg"));
    }

    // lessons

    private Object homeTypes() {
        JSONArray list = new JSONArray();
        for (Object o : types) {
            JSONObject t = (JSONObject) o;
            list.add(obj().fluentPut("maintype", t.getIntValue("maintype")).fluentPut("title", enc(t.getString("title")))
                    .fluentPut("level", t.getIntValue("level")).fluentPut("subtype", t.getIntValue("subtype")).fluentPut("faceimg", t.getString("faceimg")));
        }
        return ok().fluentPut("showprice", config.getIntValue("showprice")).fluentPut("imgprefix", imgPrefix).fluentPut("mainlist", list);
    }

    private String orderMessage() {
        StringBuilder b = new StringBuilder("<h3>购买须知</h3>");
        for (Object line : config.getJSONArray("ordermessage")) b.append("<p>").append(line).append("</p>");
        return new String(html("购买须知", b.toString()), StandardCharsets.UTF_8);
    }

    /** Filters level, maintype, subtype, thirdtype, rid, lessonname (part of the name) and removelessonid; paged from 1 (0 counts as 1). */
    private Object lessonsCanOrder(Map<String, String> p) {
        List<JSONObject> found = new ArrayList<>();
        for (Object o : lessons) {
            JSONObject l = (JSONObject) o;
            boolean match = true;
            for (String k : new String[]{"level", "maintype", "subtype", "thirdtype", "rid"}) {
                int v = toInt(p.get(k), 0);
                if (v > 0 && l.getIntValue(k) != v) match = false;
            }
            if (l.getString("id").equals(p.get("removelessonid"))) match = false;
            String name = p.getOrDefault("lessonname", "").trim();
            if (!name.isEmpty() && !l.getString("lessonname").contains(name)) match = false;
            if (match) found.add(l);
        }
        found.sort((x, y) -> x.getIntValue("sortnum") - y.getIntValue("sortnum"));
        JSONArray list = new JSONArray();
        for (JSONObject l : page(found, p)) list.add(lessonItem(l));
        // an empty page is a failed reply: the app's parseLessons takes an empty list for an error
        JSONObject r = (list.isEmpty() ? fail(404, "没有找到相关课程") : ok()).fluentPut("imgprefix", imgPrefix).fluentPut("recordcount", found.size()).fluentPut("list", list);
        JSONObject school = find(schools, "rid", p.get("rid"));
        if (school != null) {
            r.put("rid", school.getString("rid"));
            r.put("roomname", enc(school.getString("roomname")));
            r.put("roomfaceimg", school.getString("roomfaceimg"));
        }
        return r;
    }

    /** A lesson with its prices taken from its classes (trial = democlass 1, formal = democlass 0). */
    private JSONObject lessonItem(JSONObject l) {
        int demoNums = 0;
        double demoMin = -1, demoUnit = 0, demoTotal = 0, orderMin = -1, orderUnit = 0, orderTotal = 0;
        for (JSONObject c : classesOf(l.getIntValue("id"))) {
            double actual = c.getDoubleValue("actualprice");
            if (c.getIntValue("democlass") == 1) {
                demoNums++;
                if (demoMin < 0 || actual < demoMin) {
                    demoMin = actual;
                    demoUnit = c.getDoubleValue("unitprice");
                    demoTotal = c.getDoubleValue("totalprice");
                }
            } else if (orderMin < 0 || actual < orderMin) {
                orderMin = actual;
                orderUnit = c.getDoubleValue("unitprice");
                orderTotal = c.getDoubleValue("totalprice");
            }
        }
        return obj().fluentPut("id", l.getIntValue("id")).fluentPut("rid", l.getIntValue("rid")).fluentPut("lessonname", enc(l.getString("lessonname")))
                .fluentPut("faceimg", l.getString("faceimg")).fluentPut("smallfaceimg", l.getString("smallfaceimg"))
                .fluentPut("introduce", enc(l.getJSONArray("introduce").toJSONString())).fluentPut("viewcounts", l.getLongValue("viewcounts"))
                .fluentPut("democlassnums", demoNums).fluentPut("democlassminprice", Math.max(demoMin, 0)).fluentPut("democlassunitprice", demoUnit)
                .fluentPut("democlasstotalprice", demoTotal).fluentPut("orderclassminprice", Math.max(orderMin, 0))
                .fluentPut("orderclasstotalprice", orderTotal).fluentPut("orderclassunitprice", orderUnit)
                .fluentPut("sortnum", l.getIntValue("sortnum")).fluentPut("maintype", l.getIntValue("maintype")).fluentPut("subtype", l.getIntValue("subtype"))
                .fluentPut("thirdtype", l.getIntValue("thirdtype")).fluentPut("enrollcounts", l.getIntValue("enrollcounts"))
                .fluentPut("payusercounts", l.getIntValue("payusercounts")).fluentPut("typename", enc(l.getString("typename")))
                .fluentPut("teacheruserid", l.getString("teacheruserid")).fluentPut("addtime", l.getString("addtime"))
                .fluentPut("playdemourl", l.getString("playdemourl"));
    }

    private List<JSONObject> classesOf(int lessonId) {
        List<JSONObject> r = new ArrayList<>();
        for (Object o : classes) if (((JSONObject) o).getIntValue("lessonid") == lessonId) r.add((JSONObject) o);
        return r;
    }

    /** Classes of a lesson (formal ones, and trial ones too when democlass=1); each call counts a view of the lesson. */
    private Object classesCanOrder(Map<String, String> p) {
        JSONObject lesson = find(lessons, "id", p.get("lessonid"));
        if (lesson == null) return fail(404, "课程不存在");
        lesson.put("viewcounts", lesson.getLongValue("viewcounts") + 1);
        JSONObject school = find(schools, "rid", lesson.getString("rid"));
        JSONArray list = new JSONArray();
        for (JSONObject c : classesOf(lesson.getIntValue("id"))) {
            if (c.getIntValue("democlass") == 1 && toInt(p.get("democlass"), 0) != 1) continue;
            JSONObject item = obj();
            for (Map.Entry<String, Object> e : c.entrySet()) {
                item.put(e.getKey(), e.getKey().matches("classname|classmodename|classperiodname") ? enc((String) e.getValue()) : e.getValue());
            }
            item.fluentPut("rid", lesson.getIntValue("rid")).fluentPut("ispublish", 1).fluentPut("introduce", "")
                    .fluentPut("lessonname", enc(lesson.getString("lessonname"))).fluentPut("typename", enc(lesson.getString("typename")))
                    .fluentPut("roomname", enc(school.getString("roomname"))).fluentPut("roomfaceimg", school.getString("roomfaceimg"))
                    .fluentPut("lessonfaceimg", lesson.getString("faceimg"));
            list.add(item);
        }
        if (list.isEmpty()) return fail(404, "暂无可报名的班级");
        JSONObject t = find(teachers, "userid", lesson.getString("teacheruserid"));
        return ok().fluentPut("imgprefix", imgPrefix).fluentPut("teacheruserid", t.getString("userid"))
                .fluentPut("teachername", enc(t.getString("teachername"))).fluentPut("teacherfaceimg", t.getString("faceimg")).fluentPut("list", list);
    }

    private Object lessonTeacher(Map<String, String> p) {
        JSONObject lesson = find(lessons, "id", p.get("lessonid"));
        JSONObject t = lesson == null ? null : find(teachers, "userid", lesson.getString("teacheruserid"));
        if (t == null) return fail(404, "没有找到老师");
        JSONObject item = obj().fluentPut("rid", t.getIntValue("rid")).fluentPut("userid", t.getString("userid")).fluentPut("typename", t.getString("typename"))
                .fluentPut("faceimg", t.getString("faceimg")).fluentPut("smallfaceimg", t.getString("faceimg")).fluentPut("maintype", t.getIntValue("maintype"))
                .fluentPut("subtype", 0).fluentPut("score", t.getIntValue("score")).fluentPut("viewcounts", lesson.getIntValue("viewcounts"))
                .fluentPut("attendancerate", 100).fluentPut("wxaccount", t.getString("wxaccount")).fluentPut("teacherage", t.getString("teacherage"))
                .fluentPut("introduce", enc(t.getJSONArray("introduce").toJSONString()));
        for (String k : new String[]{"teachername", "sex", "short_introduce", "education", "graduateschool"}) item.put(k, enc(t.getString(k)));
        StringBuilder names = new StringBuilder();
        for (Object o : lessons) {
            if (t.getString("userid").equals(((JSONObject) o).getString("teacheruserid"))) {
                names.append(names.length() > 0 ? "、" : "").append(((JSONObject) o).getString("lessonname"));
            }
        }
        item.put("lessonlist", enc(names.toString()));
        return ok().fluentPut("imgprefix", imgPrefix).fluentPut("list", new JSONArray().fluentAdd(item));
    }

    private Object lessonShareUrl(Map<String, String> p) {
        JSONObject lesson = find(lessons, "id", p.get("lessonid"));
        if (lesson == null) return fail(404, "课程不存在");
        JSONObject share = config.getJSONObject("share");
        return ok().fluentPut("msg", enc(lesson.getString("lessonname"))).fluentPut("sharecontent", enc(share.getString("desc")))
                .fluentPut("shareurl", base + "share.html?lessonid=" + lesson.getIntValue("id")).fluentPut("shareimage", imgPrefix + lesson.getString("faceimg"));
    }

    /** type 0: unused and not expired; type 1: used or expired. */
    private Object userCoupons(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        if (u == null) return fail(401, "请先登录");
        boolean invalid = "1".equals(p.get("type"));
        List<JSONObject> found = new ArrayList<>();
        for (Coupon c : u.coupons) {
            if (invalid == (c.used.equals("1") || expired(c))) {
                found.add(obj().fluentPut("id", c.id).fluentPut("discount", c.discount).fluentPut("expiretime", c.expiretime).fluentPut("used", c.used));
            }
        }
        return ok().fluentPut("recordcount", found.size()).fluentPut("list", page(found, p));
    }

    private boolean expired(Coupon c) {
        return c.expiretime.compareTo(today()) < 0;
    }

    // orders

    private Order newOrder(Map<String, String> p, User u, JSONObject lesson, JSONObject cls) throws UnsupportedEncodingException {
        Order o = new Order();
        o.outTradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
        o.userId = u.id;
        String name = URLDecoder.decode(p.getOrDefault("username", ""), "UTF-8");
        o.userName = name.matches(".*%[0-9A-Fa-f]{2}.*") ? URLDecoder.decode(name, "UTF-8") : name;
        o.lessonId = lesson.getIntValue("id");
        o.classId = cls.getIntValue("id");
        o.rid = lesson.getIntValue("rid");
        o.planStartTime = p.getOrDefault("planstarttime", "");
        o.planEndTime = p.getOrDefault("planendtime", "");
        o.amount = cls.getDoubleValue("actualprice");
        o.addtime = now();
        return o;
    }

    /** A free order: refused unless the class is a trial class or costs nothing; one per user and class, one trial per user and lesson. */
    private Object orderClass(Map<String, String> p) throws UnsupportedEncodingException {
        User u = byId.get(p.getOrDefault("id", ""));
        if (u == null) return fail(401, "请先登录");
        JSONObject lesson = find(lessons, "id", p.get("lessonid")), cls = find(classes, "id", p.get("classid"));
        if (lesson == null || cls == null || cls.getIntValue("lessonid") != lesson.getIntValue("id")) return fail(404, "班级不存在");
        if (cls.getIntValue("democlass") != 1 && cls.getDoubleValue("actualprice") > 0) return fail(403, "该班级需要付费报名");
        for (Order o : orders) {
            boolean trial = cls.getIntValue("democlass") == 1 && find(classes, "id", String.valueOf(o.classId)).getIntValue("democlass") == 1;
            if (o.userId.equals(u.id) && (o.classId == cls.getIntValue("id") || trial && o.lessonId == lesson.getIntValue("id"))) {
                return fail(409, trial ? "每门课程只能试听一次" : "您已报名该班级");
            }
        }
        Order o = newOrder(p, u, lesson, cls);
        o.amount = 0;
        o.status = "free";
        orders.add(o);
        lesson.put("enrollcounts", lesson.getIntValue("enrollcounts") + 1);
        return ok().fluentPut("msg", "报名成功").fluentPut("out_trade_no", o.outTradeNo).fluentPut("addtime", o.addtime);
    }

    /** A paid order: recorded as pending; the reply is the Alipay app-pay order string (a coupon takes its discount off). */
    private Object alipayOrder(Map<String, String> p) throws Exception {
        User u = byId.get(p.getOrDefault("id", ""));
        if (u == null) return fail(401, "请先登录");
        JSONObject lesson = find(lessons, "id", p.get("lessonid")), cls = find(classes, "id", p.get("classid"));
        if (lesson == null || cls == null || cls.getIntValue("lessonid") != lesson.getIntValue("id")) return fail(404, "班级不存在");
        Order o = newOrder(p, u, lesson, cls);
        if (o.amount <= 0) return fail(400, "该班级免费，无需支付");
        String code = p.getOrDefault("discountcode", "").trim();
        if (!code.isEmpty()) {
            Coupon coupon = null;
            for (Coupon c : u.coupons) {
                if (coupon == null && c.used.equals("0") && !expired(c) && Double.parseDouble(c.discount) == toDouble(code)) coupon = c;
            }
            if (coupon == null) return fail(400, "优惠券不可用");
            coupon.used = "1";
            o.discountCode = code;
            o.amount = Math.round(o.amount * toDouble(code) * 10) / 100.0;
        }
        o.status = "pending";
        orders.add(o);
        JSONObject biz = obj().fluentPut("out_trade_no", o.outTradeNo).fluentPut("total_amount", String.format("%.2f", o.amount))
                .fluentPut("subject", lesson.getString("lessonname") + "-" + cls.getString("classname")).fluentPut("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> f = new TreeMap<>();
        // The app id is a fixed value here, not a merchant's registered one.
        f.put("app_id", "2021000000000001");
        f.put("biz_content", biz.toJSONString());
        f.put("charset", "utf-8");
        f.put("method", "alipay.trade.app.pay");
        f.put("sign_type", "RSA2");
        f.put("timestamp", now());
        f.put("version", "1.0");
        StringBuilder plain = new StringBuilder(), order = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            plain.append(plain.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            order.append(order.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // The sign is a bare SHA-256 hash of the sorted, unencoded key=value string, made with no
        // key, although sign_type says RSA2. Alipay's RSA2 sign is an SHA256withRSA signature made
        // with the app's private key. Only a client that does not verify the sign accepts this
        // string, such as payV2 of the PayTask class shown here.
        byte[] sign = MessageDigest.getInstance("SHA-256").digest(plain.toString().getBytes(StandardCharsets.UTF_8));
        return order.append("&sign=").append(URLEncoder.encode(Base64.getEncoder().encodeToString(sign), "UTF-8")).toString();
    }

    // course works

    private Object courseSubjects() {
        JSONArray list = new JSONArray();
        for (Object o : subjects) list.add(obj().fluentPut("id", ((JSONObject) o).getIntValue("id")).fluentPut("name", enc(((JSONObject) o).getString("name"))));
        return ok().fluentPut("showprice", config.getIntValue("showprice")).fluentPut("list", list);
    }

    private Work work(int id) {
        for (Work w : works) if (w.o.getIntValue("id") == id) return w;
        return null;
    }

    private String workName(Work w) {
        return w == null ? "" : subjectName(w) + " " + w.o.getString("pressgrade_name");
    }

    private String subjectName(Work w) {
        JSONObject s = find(subjects, "id", w.o.getString("subject_id"));
        return s == null ? "" : s.getString("name");
    }

    private Progress progress(User u, Work w, boolean create) {
        if (u == null) return null;
        int id = w.o.getIntValue("id");
        Progress pr = u.works.get(id);
        if (pr == null && create) {
            pr = new Progress();
            pr.addtime = pr.updatetime = now();
            u.works.put(id, pr);
        }
        return pr;
    }

    private boolean unlocked(User u, Sec s) {
        Progress pr = progress(u, s.work, false);
        return s.index < config.getIntValue("free_sections") || pr != null && pr.unlocked.contains(s.id);
    }

    private int unlockCount(User u, Work w) {
        int n = 0;
        for (Sec s : w.secs) if (unlocked(u, s)) n++;
        return n;
    }

    private int finishCount(User u, Work w) {
        Progress pr = progress(u, w, false);
        return pr == null ? 0 : pr.finished.size();
    }

    /** A course work with the asking user's progress (texts plain: the app reads them both decoded and not). */
    private JSONObject workItem(User u, Work w) {
        JSONObject o = w.o;
        Progress pr = progress(u, w, false);
        return obj().fluentPut("coursework_id", o.getIntValue("id")).fluentPut("id", o.getIntValue("id"))
                .fluentPut("press_id", o.getIntValue("press_id")).fluentPut("press_name", o.getString("press_name"))
                .fluentPut("subject_id", o.getIntValue("subject_id")).fluentPut("subject_name", subjectName(w))
                .fluentPut("pressgrade_id", o.getIntValue("pressgrade_id")).fluentPut("pressgrade_name", o.getString("pressgrade_name"))
                .fluentPut("level", o.getString("level")).fluentPut("faceimg", o.getString("faceimg"))
                .fluentPut("introduce", o.getJSONArray("introduce").toJSONString())
                .fluentPut("unitcount", o.getJSONArray("units").size()).fluentPut("sectioncount", w.secs.size())
                .fluentPut("finishcount", finishCount(u, w)).fluentPut("unlockcount", unlockCount(u, w))
                .fluentPut("last_unitid", pr == null ? 0 : pr.lastUnitId).fluentPut("last_sectionid", pr == null ? 0 : pr.lastSectionId)
                .fluentPut("updatetime", pr == null ? o.getString("addtime") : pr.updatetime).fluentPut("addtime", o.getString("addtime"));
    }

    private Object courseWorks(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        int subject = toInt(p.get("subject_id"), 0);
        List<JSONObject> found = new ArrayList<>();
        for (Work w : works) if (subject <= 0 || w.o.getIntValue("subject_id") == subject) found.add(workItem(u, w));
        return ok().fluentPut("imgprefix", imgPrefix).fluentPut("recordcount", found.size()).fluentPut("list", page(found, p));
    }

    /** Adds the work to the user's works; obj names the play page of the first section to study. */
    private Object addUserCourseWork(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        if (u == null) return fail(401, "请先登录");
        Work w = work(toInt(p.get("coursework_id"), 0));
        if (w == null) return fail(404, "课程不存在");
        progress(u, w, true).added = true;
        Sec next = nextSection(u, w, false);
        if (next == null) next = w.secs.get(0);
        return ok().fluentPut("msg", "添加成功").fluentPut("obj", obj().fluentPut("coursework_id", w.o.getIntValue("id"))
                .fluentPut("section_id", next.id).fluentPut("playurl", playUrl(next)));
    }

    /** iscomplete=1: works with every section finished; 0: the others; absent: all the user's works. Paged from 1. */
    private Object userCourseWorks(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        if (u == null) return fail(401, "请先登录");
        String complete = p.getOrDefault("iscomplete", "");
        List<JSONObject> found = new ArrayList<>();
        for (Map.Entry<Integer, Progress> e : u.works.entrySet()) {
            Work w = work(e.getKey());
            if (!e.getValue().added) continue;
            boolean done = finishCount(u, w) >= w.secs.size();
            if (complete.isEmpty() || complete.equals("1") == done) found.add(workItem(u, w));
        }
        if (found.isEmpty()) return fail(404, "暂无作品"); // the app reads a refusal as "没有我的作业"
        return ok().fluentPut("imgprefix", imgPrefix).fluentPut("recordcount", found.size()).fluentPut("list", page(found, p));
    }

    private JSONArray units(User u, Work w, boolean onlyFinished) {
        JSONArray units = new JSONArray();
        Progress pr = progress(u, w, false);
        int ui = 0;
        for (Object uo : w.o.getJSONArray("units")) {
            JSONObject unit = (JSONObject) uo;
            JSONArray secs = new JSONArray();
            int si = 0;
            for (Object so : unit.getJSONArray("sections")) {
                Sec s = sections.get(((JSONObject) so).getIntValue("id"));
                boolean finished = pr != null && pr.finished.contains(s.id);
                si++;
                if (onlyFinished && !finished) continue;
                secs.add(obj().fluentPut("id", String.valueOf(s.id)).fluentPut("coursework_id", String.valueOf(w.o.getIntValue("id")))
                        .fluentPut("unit_id", String.valueOf(unit.getIntValue("id"))).fluentPut("section_name", s.o.getString("section_name"))
                        .fluentPut("section_index", String.valueOf(si)).fluentPut("isfinished", finished ? "1" : "0")
                        .fluentPut("islock", unlocked(u, s) ? "0" : "1").fluentPut("playurl", playUrl(s))
                        .fluentPut("updatetime", w.o.getString("addtime")).fluentPut("addtime", w.o.getString("addtime")));
            }
            ui++;
            if (onlyFinished && secs.isEmpty()) continue;
            units.add(obj().fluentPut("id", String.valueOf(unit.getIntValue("id"))).fluentPut("coursework_id", String.valueOf(w.o.getIntValue("id")))
                    .fluentPut("unit_name", unit.getString("unit_name")).fluentPut("unit_index", String.valueOf(ui))
                    .fluentPut("sectioncount", String.valueOf(unit.getJSONArray("sections").size()))
                    .fluentPut("updatetime", w.o.getString("addtime")).fluentPut("addtime", w.o.getString("addtime")).fluentPut("list", secs));
        }
        return units;
    }

    private Object userCourseWorkDetail(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        Work w = work(toInt(p.get("coursework_id"), 0));
        if (w == null) return fail(404, "课程不存在");
        Progress pr = progress(u, w, false);
        return ok().fluentPut("imgprefix", imgPrefix).fluentPut("finishcount", String.valueOf(finishCount(u, w)))
                .fluentPut("unlockcount", String.valueOf(unlockCount(u, w))).fluentPut("sectioncount", String.valueOf(w.secs.size()))
                .fluentPut("last_unitid", String.valueOf(pr == null ? 0 : pr.lastUnitId)).fluentPut("last_sectionid", String.valueOf(pr == null ? 0 : pr.lastSectionId))
                .fluentPut("isStudy", pr != null && pr.added).fluentPut("list", units(u, w, false));
    }

    private Object userCourseWorkFinished(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        if (u == null) return fail(401, "请先登录");
        Work w = work(toInt(p.get("coursework_id"), 0));
        if (w == null) return fail(404, "课程不存在");
        return ok().fluentPut("imgprefix", imgPrefix).fluentPut("list", units(u, w, true));
    }

    private String playUrl(Sec s) {
        return base + "play/" + s.id + ".html";
    }

    private Object oneSection(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        Sec s = sections.get(toInt(p.get("section_id"), 0));
        if (s == null) return fail(404, "课节不存在");
        if (!unlocked(u, s)) return fail(403, "该课节尚未解锁");
        return ok().fluentPut("list", new JSONArray().fluentAdd(obj().fluentPut("id", s.id).fluentPut("section_name", s.o.getString("section_name"))
                .fluentPut("playurl", playUrl(s))));
    }

    /** Marks the section studied; the first one of the day also does the study task. */
    private Object updateSectionStatus(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        if (u == null) return fail(401, "请先登录");
        Sec s = sections.get(toInt(p.get("section_id"), 0));
        if (s == null) return fail(404, "课节不存在");
        if (!unlocked(u, s)) return fail(403, "该课节尚未解锁");
        Progress pr = progress(u, s.work, true);
        pr.added = true;
        pr.finished.add(s.id);
        pr.lastUnitId = s.unit.getIntValue("id");
        pr.lastSectionId = s.id;
        pr.updatetime = now();
        for (Object o : config.getJSONArray("tasks")) {
            JSONObject t = (JSONObject) o;
            if (!t.getBooleanValue("share") && !today().equals(u.tasksDone.get(t.getIntValue("id")))) {
                u.tasksDone.put(t.getIntValue("id"), today());
                u.points += t.getIntValue("point");
                u.totalpoints += t.getIntValue("point");
            }
        }
        return ok().fluentPut("finishcount", pr.finished.size());
    }

    /** locked=false: first unlocked section not finished; true: first locked section; null if none. */
    private Sec nextSection(User u, Work w, boolean locked) {
        Progress pr = progress(u, w, false);
        for (Sec s : w.secs) {
            if (locked ? !unlocked(u, s) : unlocked(u, s) && (pr == null || !pr.finished.contains(s.id))) return s;
        }
        return null;
    }

    private Object sectionContinue(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        if (u == null) return fail(401, "请先登录");
        Work w = work(toInt(p.get("coursework_id"), 0));
        if (w == null) return fail(404, "课程不存在");
        Sec s = nextSection(u, w, "1".equals(p.get("islock")));
        JSONArray list = new JSONArray();
        if (s != null) list.add(obj().fluentPut("id", s.id).fluentPut("section_name", s.o.getString("section_name")).fluentPut("playurl", playUrl(s)));
        return ok().fluentPut("list", list);
    }

    /** Records a share (type 2: a course work, type 1: the app) and returns its link and share_id. */
    private Object courseShareLink(Map<String, String> p) {
        String type = p.getOrDefault("type", "1");
        JSONObject share = config.getJSONObject("share");
        String title = share.getString("title");
        if (type.equals("2")) {
            Work w = work(toInt(p.get("coursework_id"), 0));
            if (w == null) return fail(404, "课程不存在");
            title = title + " " + workName(w);
        }
        int id = nextShareId++;
        shares.put(id, new String[]{p.getOrDefault("id", ""), type, p.getOrDefault("coursework_id", "")});
        return ok().fluentPut("sharetitle", enc(title)).fluentPut("sharedesc", enc(share.getString("desc")))
                .fluentPut("link", base + "share.html?share_id=" + id).fluentPut("shareImg", imgPrefix + share.getString("image")).fluentPut("share_id", id);
    }

    private boolean ownShare(User u, String shareId) {
        String[] s = shares.get(toInt(shareId, 0));
        return s != null && s[0].equals(u.id);
    }

    private Object unlockDaily(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        if (u == null) return fail(401, "请先登录");
        return ok().fluentPut("list", new JSONArray().fluentAdd(obj().fluentPut("status", today().equals(u.unlockShareDay) ? 1 : 0))
                .fluentAdd(obj().fluentPut("points", u.points).fluentPut("convertpoint", config.getIntValue("convertpoint"))));
    }

    /** type 1: by today's share (once a day), type 2: by convertpoint points. */
    private Object handleUnlockDaily(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        if (u == null) return fail(401, "请先登录");
        Sec s = sections.get(toInt(p.get("section_id"), 0));
        if (s == null) return fail(404, "课节不存在");
        if (unlocked(u, s)) return fail(400, "该课节已解锁");
        String type = p.getOrDefault("type", "");
        int cost = config.getIntValue("convertpoint");
        if (type.equals("1")) {
            if (!ownShare(u, p.get("share_id"))) return fail(400, "分享无效");
            if (today().equals(u.unlockShareDay)) return fail(400, "今天已经分享解锁过了");
            u.unlockShareDay = today();
        } else if (type.equals("2")) {
            if (u.points < cost) return fail(400, "积分不足");
            u.points -= cost;
        } else {
            return fail(400, "解锁方式不正确");
        }
        progress(u, s.work, true).unlocked.add(s.id);
        return ok().fluentPut("msg", "解锁成功");
    }

    private Object taskDaily(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        if (u == null) return fail(401, "请先登录");
        JSONArray list = new JSONArray();
        for (Object o : config.getJSONArray("tasks")) {
            JSONObject t = (JSONObject) o;
            list.add(obj().fluentPut("id", t.getIntValue("id")).fluentPut("name", enc(t.getString("name"))).fluentPut("point", t.getIntValue("point"))
                    .fluentPut("status", today().equals(u.tasksDone.get(t.getIntValue("id"))) ? 1 : 0));
        }
        return ok().fluentPut("list", list);
    }

    /** A share task done with a share of this user: its points are added once a day. */
    private Object handleTaskDaily(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        if (u == null) return fail(401, "请先登录");
        JSONObject t = find(config.getJSONArray("tasks"), "id", p.get("task_id"));
        if (t == null || !t.getBooleanValue("share")) return fail(404, "任务不存在");
        if (!ownShare(u, p.get("share_id"))) return fail(400, "分享无效");
        if (today().equals(u.tasksDone.get(t.getIntValue("id")))) return fail(400, "今日任务已完成");
        u.tasksDone.put(t.getIntValue("id"), today());
        u.points += t.getIntValue("point");
        u.totalpoints += t.getIntValue("point");
        return ok().fluentPut("msg", "获得" + t.getIntValue("point") + "积分");
    }

    private Object wealth(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        if (u == null) return fail(401, "请先登录");
        return ok().fluentPut("list", new JSONArray().fluentAdd(obj().fluentPut("points", u.points).fluentPut("totalpoints", u.totalpoints)));
    }

    private Object apkInfo(Map<String, String> p) {
        int newest = apk.getIntValue("version_code");
        return obj().fluentPut("code", 200).fluentPut("msg", toInt(p.get("version_code"), 0) >= newest ? "已是最新版本" : "发现新版本")
                .fluentPut("version_code", String.valueOf(newest)).fluentPut("version_name", apk.getString("version_name"))
                .fluentPut("apk_msg", apk.getString("apk_msg")).fluentPut("apk_url", base + "apk/" + apk.getString("file"))
                .fluentPut("apk_size", apkBytes.length);
    }

    // spread

    private Object spreadImages() {
        JSONArray list = new JSONArray();
        int i = 1;
        for (Object o : config.getJSONArray("spread")) list.add(obj().fluentPut("faceimg", o).fluentPut("link", base + "share.html?spread=" + i++));
        return ok().fluentPut("imgprefix", imgPrefix).fluentPut("list", list);
    }

    /** The user's invitation code on the chosen spread picture (imageid counts from 1). */
    private Object spreadCode(Map<String, String> p) {
        User u = byId.get(p.getOrDefault("id", ""));
        if (u == null) return fail(401, "请先登录");
        int n = toInt(p.get("imageid"), 0);
        if (n < 1 || n > config.getJSONArray("spread").size()) return fail(404, "图片不存在");
        String code = "JM" + u.id;
        return ok().fluentPut("imgprefix", imgPrefix).fluentPut("faceimg", "code/" + code + "_" + n + ".png")
                .fluentPut("link", base + "share.html?code=" + code);
    }

    // ---- helpers ----

    private static JSONObject obj() {
        return new JSONObject(true);
    }

    private static JSONObject ok() {
        return obj().fluentPut("success", true).fluentPut("code", 200).fluentPut("msg", "");
    }

    private static JSONObject fail(int code, String msg) {
        return obj().fluentPut("success", false).fluentPut("code", code).fluentPut("msg", msg);
    }

    /** URL-encodes a text the app URL-decodes. */
    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject find(JSONArray a, String key, String value) {
        if (value == null) return null;
        for (Object o : a) if (value.equals(((JSONObject) o).getString(key))) return (JSONObject) o;
        return null;
    }

    /** pageno counts from 1 and 0 also means the first page. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = Math.max(toInt(p.get("pagesize"), 10), 1), from = (Math.max(toInt(p.get("pageno"), 1), 1) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
