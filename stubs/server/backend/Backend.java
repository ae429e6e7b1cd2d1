package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (http://&lt;host&gt;.example:8133/webs/...), written from the app's calls. It listens on
 * 127.0.0.1 and is reached through the JVM's http.proxyHost/http.proxyPort, so it answers by path and ignores the host.
 * Users, their services, the service packages and held files come from stubs/server/users.txt; what the app
 * uploads is kept in memory, uploaded files under the run's data folder, and served back under /webs/app_jk/.
 */
public class Backend {
    private final HttpServer server;
    private final Path dir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Map<String, String>> users = new ArrayList<>();
    private final List<Map<String, String>> packages = new ArrayList<>();
    /** 按类型（archive 胎心档案, listen 胎音, disease 病史, time 时光, oxygen 血氧, bp 血压）保存的记录，新的在前 */
    private final Map<String, List<Map<String, Object>>> records = new HashMap<>();
    private final Set<String> orders = new HashSet<>();
    private int nextId = 1;

    /** Starts it on a free port; lines are data lines in the form of users.txt, read before it (a test's own users or
     * packages: of two packages of a kind and type, the first is the one listed and priced). */
    public static Backend start(String... lines) throws IOException {
        return new Backend(0, Files.createTempDirectory("backend"), lines);
    }

    /** Starts it and waits: {@code backend.Backend [port [data folder]]}. */
    public static void main(String[] args) throws Exception {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Files.createDirectories(Path.of(args[1])) : Files.createTempDirectory("backend"));
        System.out.println(backend.port());
        new CountDownLatch(1).await();
    }

    private Backend(int port, Path dir, String... lines) throws IOException {
        this.dir = dir;
        List<String> data = new ArrayList<>(Arrays.asList(lines));
        data.addAll(Files.readAllLines(new File(System.getProperty("user.dir"), "stubs/server/users.txt").toPath()));
        for (String line : data) {
            String[] parts = line.trim().split(";");
            if (line.startsWith("#") || parts.length < 2) {
                continue;
            }
            Map<String, String> map = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                map.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            map.put("kind", parts[0].trim());
            if (parts[0].trim().equals("file")) {
                Path file = dir.resolve(map.get("path"));
                Files.createDirectories(file.getParent());
                Files.write(file, new byte[Integer.parseInt(map.get("size"))]);
            } else {
                (parts[0].trim().equals("user") ? users : packages).add(map);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    // ================================================================ HTTP

    private void handle(HttpExchange ex) throws IOException {
        byte[] answer;
        String contentType = "text/plain; charset=utf-8";
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            List<String[]> files = new ArrayList<>();
            readForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                readMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
            } else {
                readForm(new String(body, StandardCharsets.UTF_8), p);
            }
            String text = path.endsWith(".jsp") ? dispatch(path.substring(path.indexOf("/webs/") + 6), p, files) : null;
            if (text != null) {
                answer = text.getBytes(StandardCharsets.UTF_8);
            } else {
                // 上传的文件（录音、图片）与数据文件给出的文件在 /webs/app_jk/ 下原样返回
                Path file = path.startsWith("/webs/app_jk/") ? dir.resolve(path.substring(13)).normalize() : null;
                if (file != null && file.startsWith(dir) && Files.isRegularFile(file)) {
                    answer = Files.readAllBytes(file);
                    contentType = Files.probeContentType(file) == null ? "application/octet-stream" : Files.probeContentType(file);
                } else {
                    status = 404;
                    answer = "Not Found".getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    private static void readForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** multipart/form-data: plain fields go to p, files to the data folder's upload/ as {field, file name, saved path}. */
    private void readMultipart(byte[] body, String boundary, Map<String, String> p, List<String[]> files) throws IOException {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 2 <= body.length && body[pos + delimiter.length] != '-') {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "(?<![a-z])name"), fileName = attribute(headers, "filename");
            if (fileName == null) {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                Path saved = dir.resolve("upload").resolve(UUID.randomUUID().toString());
                Files.createDirectories(saved.getParent());
                Files.write(saved, content);
                files.add(new String[]{name, new File(fileName).getName(), saved.toString()});
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ================================================================ API

    /** Answers one call by its path under /webs/; null when the path is not served. */
    private String dispatch(String path, Map<String, String> p, List<String[]> files) throws Exception {
        Map<String, String> user = find(users, "userid", p.get("userid"));
        switch (path) {
            case "app_login.jsp": {
                Map<String, Object> m = new LinkedHashMap<>();
                Map<String, String> u = find(users, "username", p.get("username"));
                if (u == null || !u.get("password").equals(p.get("password"))) {
                    m.put("result", "false");
                    m.put("msg", "用户名或密码错误");
                    return gson.toJson(m);
                }
                m.put("result", "true");
                m.put("msg", "登录成功");
                for (String key : new String[]{"user_id", "username", "user_type", "sq_user_id", "ecg_purchase_type", "fetal_purchase_type"}) {
                    m.put(key, u.getOrDefault(key.equals("user_id") ? "userid" : key, "0"));
                }
                m.put("myinfor", Boolean.parseBoolean(u.get("myinfor")));
                m.put("sex", u.getOrDefault("gender", "0"));
                return gson.toJson(m);
            }
            case "app_xgmm.jsp":
                if (user == null || !user.get("password").equals(p.get("oldpass"))) {
                    return "false";
                }
                return update(user, Map.of("password", p.getOrDefault("newpass", "")), "password");
            // ---------------------------------------------------------- main
            case "app_jk/app_bbcx.jsp": {
                // 当前版本（数据文件的 app 行）：version，update 强制更新，description 说明，url 安装包
                Map<String, String> app = find(packages, "kind", "app");
                if (app == null) {
                    return "false";
                }
                Map<String, Object> m = new LinkedHashMap<>(pick(app, "version", "description", "url"));
                m.put("update", Boolean.parseBoolean(app.get("update")));
                return gson.toJson(m);
            }
            case "app_jk/app_grxxcx_ls.jsp":
                return user == null ? "false" : gson.toJson(List.of(pick(user, "userid", "username", "email", "gender",
                        "birthday", "sg", "tz", "phone", "province", "city", "area", "yflc", "ycq", "bbqy_sjh", "jd", "xgbs", "qtjb")));
            case "app_jk/zxzc/wsyfxx.jsp":
                if (user != null) {
                    user.put("myinfor", "true"); // 孕期信息填好，用户信息即完善（登录时的 myinfor）
                }
                return update(user, p, "ycq", "bbqy_sjh", "xgbs", "jd", "qtjb");
            case "app_jk/zxzc/xg_shdz.jsp":
                return update(user, p, "name", "mobilephone", "postmark", "shdz");
            case "app_jk/zxzc/cx_shdz.jsp":
                return user == null || !user.containsKey("shdz") ? "false" : gson.toJson(pick(user, "name", "mobilephone", "postmark", "shdz"));
            case "app_jk/zxzc/sb_djcx.jsp": {
                if (find(users, "sq_user_id", p.get("sqid")) == null) {
                    return "false";
                }
                Map<String, Object> m = new LinkedHashMap<>();
                List<Map<String, String>> service = new ArrayList<>();
                for (Map<String, String> item : packages) {
                    if (String.valueOf(item.get("type")).equals(p.get("type"))) {
                        if (item.get("kind").equals("device")) {
                            m.putIfAbsent("device", pick(item, "name", "unit", "sbdj", "sbyj"));
                        } else {
                            service.add(pick(item, "name", "unit", "dxcs", "txcs", "txdj"));
                        }
                    }
                }
                m.put("service", service);
                return m.size() == 1 && service.isEmpty() ? "false" : gson.toJson(m);
            }
            case "app_jk/zxzc/cx_tx_yfwcs.jsp":
                return user == null || !String.valueOf(user.get("sq_user_id")).equals(p.get("sqid")) ? "false" : quota(user);
            case "app_jk/sq/txb/yfwcs_cx_tx.jsp":
                return user == null ? "false" : quota(user);
            case "app_jk/pay/zxzc_gmzy_fw.jsp":
            case "app_jk/pay/zxzc_gmzy_sb.jsp": {
                String orderNo = p.get("jyddbh");
                boolean device = path.endsWith("sb.jsp");
                int type = (int) number(p.get("type"));
                // 价格按此处的套餐与数量计算，不取 App 送来的金额 fkzje：服务为 type+1 类中单价 txdj 的套餐，
                // 设备为 type 类的设备（租赁 4 只收押金）及该类的服务；数量按次（服务 1、设备 2）为 txcs，否则为 ys
                Map<String, String> item = device ? pack("device", type, null) : pack("service", type + 1, p.get("txdj"));
                Map<String, String> service = !device ? item : type > 1 ? pack("service", type, null) : null;
                if (user == null || orderNo == null || item == null || device && type > 1 && service == null || !orders.add(orderNo)) {
                    return "false";
                }
                int quantity = type == (device ? 2 : 1) ? (int) number(p.get("txcs")) : Math.max(1, (int) number(p.get("ys")));
                double price = device ? number(item.get(type == 4 ? "sbyj" : "sbdj")) : 0;
                int count = 0;
                if (service != null) {
                    price += number(service.get("txdj")) * quantity;
                    count = (int) number(service.get("txcs")) * quantity;
                }
                // 支付不在此：提交时只记入按此价格为 0 的设备订单（App 在此即视为办妥：设备的购买类型及其服务次数），
                // 服务只经支付记入（支付不重建），其余保持未付
                boolean free = device && price == 0;
                if (free) {
                    user.put("yfwcs", String.valueOf((int) number(user.get("yfwcs")) + count));
                    user.put(type == 1 ? "ecg_purchase_type" : "fetal_purchase_type", String.valueOf(type == 1 ? 1 : type - 1));
                }
                if (!p.containsKey("appType") || free) {
                    return "true"; // 支付宝：客户端自行组单；免费的设备：无需支付
                }
                Map<String, String> m = new LinkedHashMap<>();
                m.put("out_trade_no", orderNo);
                m.put("prepay_id", "wx" + orderNo);
                m.put("return_nonce_str", UUID.randomUUID().toString().replace("-", ""));
                m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                byte[] md5 = MessageDigest.getInstance("MD5").digest(("prepayid=" + m.get("prepay_id") + "&noncestr="
                        + m.get("return_nonce_str") + "&timestamp=" + m.get("timestamp")).getBytes(StandardCharsets.UTF_8));
                m.put("sign", String.format("%032X", new BigInteger(1, md5)));
                return gson.toJson(m);
            }
            case "app_jk/app_25/health_habit.jsp":
            case "app_jk/app_25/my_habit.jsp": {
                if (user == null) {
                    return "false";
                }
                String date = p.getOrDefault("time", "");
                Map<String, Object> tx = latest("archive", user, "clsj", date), bp = latest("bp", user, "time", date),
                        xy = latest("oxygen", user, "measure_time", date);
                Map<String, Object> data = new LinkedHashMap<>();
                if (path.endsWith("health_habit.jsp")) {
                    data.put("tx", tx == null ? 0 : 1);
                    data.put("ecg", 0);
                    data.put("bp", bp == null ? 0 : 1);
                    data.put("xy", xy == null ? 0 : 1);
                    data.put("po", 0);
                } else {
                    data.put("tx", report(tx, "txl", "txl", "td", "c_tdcs"));
                    data.put("ecg", report(null));
                    data.put("bp", report(bp, "sys", "sys", "dias", "dia"));
                    data.put("xy", report(xy, "bhd", "oxygen", "ml", "pulse"));
                    data.put("po", report(null));
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("result", 1);
                m.put("data", data);
                return gson.toJson(m);
            }
            // ---------------------------------------------------------- fetal
            case "app_jk/sq/upfile_yyht.jsp":
                return user != null && keep(files, "sq/txb/sounds/") ? "true" : "false";
            case "app_jk/sq/upfile_tpht.jsp":
                return keep(files, "sq/txb/images/") ? "true" : "false";
            case "app_jk/sq/txb/txtdsj_up.jsp": {
                if (user == null) {
                    return "false";
                }
                boolean request = "1".equals(p.get("qqlb"));
                boolean free = "免费".equals(user.get("sfms"));
                if (request && !free && number(user.get("yfwcs")) <= 0) {
                    return "false"; // 服务次数已用完
                }
                if (request && !free) {
                    user.put("yfwcs", String.valueOf((int) number(user.get("yfwcs")) - 1));
                }
                Map<String, Object> r = add("archive", p, "userid", "clsj", "yz", "txsj", "tdsj", "fjwz", "txb_scxh");
                for (String key : new String[]{"clsc", "txl", "c_tdcs", "qqlb"}) {
                    r.put(key, (int) number(p.get(key)));
                }
                r.put("yy", p.getOrDefault("yy", ""));
                // 医生的分析（d_clsj、fxjy 等）由医院填写，此处尚无
                for (String key : new String[]{"d_clsj", "d_tdcs", "fxjy", "txljs", "txlbyfz", "txlbyjs", "txlzs"}) {
                    r.put(key, "");
                }
                return String.valueOf(r.get("dataid"));
            }
            case "app_jk/sq/txb/yqda_cx.jsp":
                return page("archive", user, p);
            case "app_jk/sq/txb/up_txb_ty.jsp":
                if (user == null || p.get("ty") == null) {
                    return "false";
                }
                add("listen", p, "userid", "ty", "txb_scxh").put("clsc", (int) number(p.get("clsc")));
                return "true";
            case "app_jk/sq/txb/txb_ty_cx.jsp":
                return page("listen", user, p);
            case "app_jk/sq/txb/sbjl_zj_sc_xg.jsp":
                return edit("disease", "sbid", user, p);
            case "app_jk/sq/txb/sbjl_lb.jsp":
                return page("disease", user, p);
            case "app_jk/sq/txb/sgjl_zj_sc_xg.jsp":
                return edit("time", "sgid", user, p);
            case "app_jk/sq/txb/sgjl_lb.jsp":
                return page("time", user, p);
            case "app_jk/sq/txb/fxjy_cx.jsp": {
                // 分析建议：用户上传的记录中医生已分析的
                if (user == null) {
                    return "false";
                }
                List<Map<String, Object>> analysed = new ArrayList<>();
                for (Map<String, Object> r : mine("archive", user)) {
                    if (!String.valueOf(r.get("fxjy")).isEmpty()) {
                        Map<String, Object> a = pick(r, "userid", "clsc", "d_clsj", "d_tdcs", "fxjy", "txljs", "txlbyfz", "txlbyjs", "txlzs");
                        a.put("dataid", Integer.parseInt(String.valueOf(r.get("dataid"))));
                        analysed.add(a);
                    }
                }
                return page(analysed, p);
            }
            // ---------------------------------------------------------- blood oxygen
            case "app_jk/oximeter/sj_up.jsp": {
                if (user == null || p.get("measure_time") == null) {
                    return "false";
                }
                Map<String, Object> r = add("oxygen", p, "userid", "measure_time", "oximeter_scxh");
                r.put("oxygen", (int) number(p.get("oxygen")));
                r.put("pulse", (int) number(p.get("pulse")));
                r.put("pi", (float) number(p.get("pi")));
                return "true";
            }
            case "app_jk/oximeter/yxysjyf_cx.jsp": {
                Map<String, Integer> months = new TreeMap<>((a, b) -> b.compareTo(a));
                for (Map<String, Object> r : mine("oxygen", user)) {
                    months.merge(String.valueOf(r.get("measure_time")).substring(0, 7), 1, Integer::sum);
                }
                List<Map<String, Object>> list = new ArrayList<>();
                months.forEach((month, num) -> list.add(new LinkedHashMap<>(Map.of("month", month, "num", num))));
                return list.isEmpty() ? "false" : gson.toJson(list);
            }
            case "app_jk/oximeter/ysj_cx.jsp": {
                if (user == null || p.getOrDefault("month", "").length() < 7) {
                    return "false";
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> r : mine("oxygen", user)) {
                    if (String.valueOf(r.get("measure_time")).startsWith(p.get("month").substring(0, 7))) {
                        list.add(0, pick(r, "measure_time", "oxygen", "pulse", "pi"));
                    }
                }
                return gson.toJson(list);
            }
            // ---------------------------------------------------------- blood pressure
            case "app_jk/bp_dynamic_upload.jsp": {
                if (user == null) {
                    return "false";
                }
                int count = 0;
                for (String item : p.getOrDefault("record", "").split("#")) {
                    String[] v = item.split(",");
                    if (v.length == 4) {
                        Map<String, Object> r = add("bp", p, "userid", "bindingbpnumber", "inspecttime", "measureperiod");
                        r.put("sys", v[0].trim());
                        r.put("dia", v[1].trim());
                        r.put("pulse", v[2].trim());
                        r.put("time", v[3].trim());
                        count++;
                    }
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("result", count > 0 ? 1 : 0);
                m.put("msg", "");
                return gson.toJson(m);
            }
            default:
                return null;
        }
    }

    /**
     * The hospital's side: a doctor's analysis of an uploaded fetal record (d_clsj is set now; fields such as fxjy,
     * d_tdcs, txljs, txlbyfz, txlzs, txlbyjs are given). False when no record has that dataid.
     */
    public boolean analyse(String dataid, Map<String, String> fields) {
        for (Map<String, Object> r : records.getOrDefault("archive", List.of())) {
            if (String.valueOf(r.get("dataid")).equals(dataid)) {
                r.putAll(fields);
                r.put("d_clsj", now());
                return true;
            }
        }
        return false;
    }

    /** The ambulatory blood-pressure readings uploaded so far (bp_dynamic_upload.jsp), newest first. */
    public List<Map<String, Object>> pressureUploads() {
        return records.getOrDefault("bp", new ArrayList<>());
    }

    // ================================================================ store

    private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> item : list) {
            if (value != null && value.equals(item.get(key))) {
                return item;
            }
        }
        return null;
    }

    /** The first package (service or device) of the type, with the unit price txdj when one is given; or null. */
    private Map<String, String> pack(String kind, int type, String txdj) {
        for (Map<String, String> item : packages) {
            if (item.get("kind").equals(kind) && String.valueOf(type).equals(item.get("type"))
                    && (txdj == null || number(item.get("txdj")) == number(txdj))) {
                return item;
            }
        }
        return null;
    }

    private static <V> Map<String, V> pick(Map<String, V> from, String... keys) {
        Map<String, V> m = new LinkedHashMap<>();
        for (String key : keys) {
            if (from.containsKey(key)) {
                m.put(key, from.get(key));
            }
        }
        return m;
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String update(Map<String, String> user, Map<String, String> p, String... keys) {
        if (user == null) {
            return "false";
        }
        for (String key : keys) {
            user.put(key, p.getOrDefault(key, ""));
        }
        return "true";
    }

    /**
     * 胎心服务余次数：hf 1 为持有胎心服务（免费或有次数）的用户，yfwcs 余次数，jxflag 可继续上传，sfms 收费模式，
     * txlr 提示（"无"为没有；次数已用完时说明）
     */
    private String quota(Map<String, String> user) {
        Map<String, Object> m = new LinkedHashMap<>();
        boolean free = "免费".equals(user.get("sfms"));
        int left = (int) number(user.get("yfwcs"));
        m.put("hf", free || user.containsKey("yfwcs") ? 1 : 0);
        m.put("yfwcs", left);
        m.put("jxflag", free || left > 0 ? 1 : 0);
        m.put("sfms", free ? "免费" : "收费");
        m.put("txlr", free || left > 0 ? "无" : "您的胎心服务余次数为" + left + "次，请购买胎心服务后再上传");
        return gson.toJson(m);
    }

    /** Keeps the uploaded files under the data folder at folder + their own name, where the app later fetches them. */
    private boolean keep(List<String[]> files, String folder) throws IOException {
        for (String[] f : files) {
            Path target = dir.resolve(folder + f[1]);
            Files.createDirectories(target.getParent());
            Files.move(Path.of(f[2]), target, StandardCopyOption.REPLACE_EXISTING);
        }
        return !files.isEmpty();
    }

    /** A new record of the kind, newest first, with a fresh id (dataid, sbid or sgid) and the given params. */
    private Map<String, Object> add(String kind, Map<String, String> p, String... keys) {
        Map<String, Object> r = new LinkedHashMap<>();
        int id = nextId++;
        r.put(kind.equals("disease") ? "sbid" : kind.equals("time") ? "sgid" : "dataid", kind.equals("archive") || kind.equals("listen") ? String.valueOf(id) : (Object) id);
        for (String key : keys) {
            r.put(key, p.getOrDefault(key, ""));
        }
        r.put("uptime", now());
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(0, r);
        return r;
    }

    private List<Map<String, Object>> mine(String kind, Map<String, String> user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : records.getOrDefault(kind, List.of())) {
            if (user != null && String.valueOf(r.get("userid")).equals(user.get("userid"))) {
                list.add(r);
            }
        }
        return list;
    }

    /** One page (pagenum from 1, myhs rows) of the user's records: {data, zhs (all rows), myhs}. */
    private String page(String kind, Map<String, String> user, Map<String, String> p) {
        return user == null ? "false" : page(mine(kind, user), p);
    }

    private String page(List<Map<String, Object>> all, Map<String, String> p) {
        int size = Math.max(1, (int) number(p.getOrDefault("myhs", "10")));
        int from = Math.max(0, ((int) number(p.getOrDefault("pagenum", "1")) - 1) * size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        m.put("zhs", all.size());
        m.put("myhs", size);
        return gson.toJson(m);
    }

    /** 病史/时光记录的添加（add）、修改（modify）、删除（delete），按 id 查找 */
    private String edit(String kind, String idKey, Map<String, String> user, Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        if (action.equals("add")) {
            if (user == null || p.get("lr") == null) {
                return "false";
            }
            Map<String, Object> r = add(kind, p, "lr");
            r.put("userid", Integer.parseInt(user.get("userid")));
            r.put("jlsj", r.remove("uptime"));
            if (kind.equals("time")) {
                images(r, p);
            }
            return "true";
        }
        List<Map<String, Object>> list = records.getOrDefault(kind, new ArrayList<>());
        for (Map<String, Object> r : list) {
            if (String.valueOf(r.get(idKey)).equals(p.get(idKey))) {
                if (action.equals("delete")) {
                    list.remove(r);
                    return "true";
                }
                if (action.equals("modify") && p.get("lr") != null) {
                    r.put("lr", p.get("lr"));
                    if (kind.equals("time")) {
                        images(r, p);
                    }
                    return "true";
                }
                break;
            }
        }
        return "false";
    }

    /** 时光记录的图片：tp1..tp3 为 "/sq/txb/images/文件名"，无图为 "zzz" */
    private static void images(Map<String, Object> r, Map<String, String> p) {
        for (int i = 1; i <= 3; i++) {
            r.put("tp" + i, p.getOrDefault("tp" + i, "zzz"));
            r.put("tp" + i + "fjwz", "");
        }
    }

    /** The user's newest record of the kind whose time field starts with the date, or null. */
    private Map<String, Object> latest(String kind, Map<String, String> user, String timeKey, String date) {
        for (Map<String, Object> r : mine(kind, user)) {
            if (!date.isEmpty() && String.valueOf(r.get(timeKey)).startsWith(date)) {
                return r;
            }
        }
        return null;
    }

    /** A day's report item: {ismeasure, then pairs of report field / record field}. */
    private static Map<String, Object> report(Map<String, Object> r, String... fields) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ismeasure", r == null ? 0 : 1);
        for (int i = 0; r != null && i < fields.length; i += 2) {
            m.put(fields[i], String.valueOf(r.get(fields[i + 1])));
        }
        return m;
    }
}
