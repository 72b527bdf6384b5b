// Stand-in server, part 3 of 3: articles (NewsMessage/*), outlets and places (MapPlace/*), weather (WeatherBaidu/*),
// the image captcha (ShareCommon/getImageCaptcha) and photo uploads (FileBusiness/uploadPhotos), from data.json and memory.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import server.StandInServer.Fail;
import server.StandInServer.Params;

import static server.StandInServer.num;
import static server.StandInServer.obj;
import static server.StandInServer.one;
import static server.StandInServer.page;
import static server.StandInServer.png;
import static server.StandInServer.s;

class InfoApi {

    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    /** Lit segments (a..g) of the digits 0-9 drawn in the captcha. */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
    private final StandInServer srv;
    private final Random random = new Random();

    InfoApi(StandInServer srv) {
        this.srv = srv;
        srv.route("NewsMessage/getArticleList", this::articles);
        srv.route("NewsMessage/getArticleDetailById", p -> {
            JsonObject a = article(p.get("articleId"));
            JsonObject d = listItem(a);
            d.addProperty("content", s(a, "content"));
            d.addProperty("validity", likes(a).contains(new JsonPrimitive(p.get("memberid"))) && !p.get("memberid").isEmpty() ? "1" : "0");
            a.addProperty("hits", String.valueOf(num(s(a, "hits"), 0) + 1));
            return one(d);
        });
        srv.route("NewsMessage/thumbsUpById", p -> {
            JsonObject a = article(p.get("articleId"));
            if (p.get("userid").isEmpty())
                throw new Fail("请先登录");
            JsonArray liked = likes(a);
            boolean had = liked.remove(new JsonPrimitive(p.get("userid")));
            if (!had)
                liked.add(p.get("userid"));
            return obj("likenum", s(listItem(a), "likenum"), "validity", had ? "0" : "1");
        });
        srv.route("MapPlace/fetchIlleaglePlace", p -> srv.list("illegalPlaces").deepCopy());
        srv.route("MapPlace/fetchClaimsPlace", p -> srv.list("claimsPlaces").deepCopy());
        srv.route("MapPlace/fetchOutletsList", p -> {
            List<JsonObject> rows = srv.all("outlets", x -> (p.get("type").isEmpty() || s(x, "type").equals(p.get("type")))
                    && (p.get("city").isEmpty() || s(x, "city").equals(p.get("city"))));
            for (int i = 0; i < rows.size(); i++) {
                JsonObject x = rows.get(i);
                rows.set(i, obj("name", s(x, "name"), "phone", s(x, "phone"), "address", s(x, "address"), "lat", s(x, "lat"), "lng", s(x, "lng")));
            }
            JsonArray list = new JsonArray();
            JsonObject d = page(rows, p.get("pageNo"), p.get("pageSize"), list);
            d.add("resultList", list);
            return one(d);
        });
        srv.route("WeatherBaidu/getCityArea", p -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : srv.list("weather")) {
                JsonObject c = obj("city", s(e.getAsJsonObject(), "city"));
                c.add("areas", e.getAsJsonObject().getAsJsonArray("areas").deepCopy());
                out.add(c);
            }
            return out;
        });
        srv.route("WeatherBaidu/fetchCityWeatherDetail", this::weather);
        srv.route("ShareCommon/getImageCaptcha", p -> {
            String answer = String.valueOf(1000 + random.nextInt(9000)), uuid = UUID.randomUUID().toString();
            srv.captchas.put(uuid, answer);
            return obj("uuid", uuid, "image", Base64.getEncoder().encodeToString(png(captcha(answer))));
        });
        srv.route("FileBusiness/uploadPhotos", this::upload);
    }

    // ---- articles ----

    private JsonObject article(String tid) throws Fail {
        JsonObject a = srv.first("articles", x -> s(x, "tid").equals(tid));
        if (a == null)
            throw new Fail("文章不存在");
        return a;
    }

    private static JsonArray likes(JsonObject a) {
        if (!a.has("likedBy"))
            a.add("likedBy", new JsonArray());
        return a.getAsJsonArray("likedBy");
    }

    /** ArticleListMDL; "{base}" in the data becomes this server's address. */
    private JsonObject listItem(JsonObject a) {
        String base = srv.baseUrl();
        return obj("tid", s(a, "tid"), "cid", s(a, "cid"), "subject", s(a, "subject"), "pic_url", base + "pic/" + s(a, "tid") + ".png",
                "resume", s(a, "resume").replace("{base}", base), "releasetime", s(a, "releasetime"), "hits", s(a, "hits"),
                "likenum", String.valueOf(num(s(a, "likenum"), 0) + likes(a).size()), "havepic", "1",
                "cattitle", s(srv.data.getAsJsonObject("categories"), s(a, "cid")), "tra_num", s(a, "tra_num"), "validity", "");
    }

    /** cid: one id, several joined by ",", a group id ("424" = all audio-video columns) or "" for all; newest first. */
    private JsonElement articles(Params p) {
        Set<String> cids = new HashSet<>();
        JsonObject groups = srv.data.getAsJsonObject("categoryGroups");
        for (String c : p.get("cid").split(",")) {
            cids.add(c.trim());
            if (groups.has(c.trim()))
                groups.getAsJsonArray(c.trim()).forEach(e -> cids.add(e.getAsString()));
        }
        List<JsonObject> rows = srv.all("articles", x -> p.get("cid").isEmpty() || cids.contains(s(x, "cid")));
        rows.sort((a, b) -> s(b, "releasetime").compareTo(s(a, "releasetime")));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject a : rows)
            items.add(listItem(a));
        JsonArray out = new JsonArray();
        page(items, p.get("page"), p.get("pagesize"), out);
        return out;
    }

    /** The page an article's resume links to (GET /article/<tid>). */
    static String articlePage(StandInServer srv, String tid) {
        JsonObject a = srv.first("articles", x -> s(x, "tid").equals(tid));
        return a == null ? null : "<html><head><meta charset=\"utf-8\"/><title>" + s(a, "subject") + "</title></head><body><h3>"
                + s(a, "subject") + "</h3><p>" + s(a, "releasetime") + "</p>" + s(a, "content") + "</body></html>";
    }

    // ---- weather ----

    private static String bare(String name) {
        return name.trim().replaceAll("(市|盟)$", "");
    }

    /** The area is a city of the picker or one of its districts; a district gets its city's weather. */
    private JsonElement weather(Params p) throws Fail {
        String area = bare(p.get("area"));
        JsonObject city = srv.first("weather", c -> {
            if (bare(s(c, "city")).equals(area))
                return true;
            for (JsonElement e : c.getAsJsonArray("areas"))
                if (bare(e.getAsString()).equals(area))
                    return true;
            return false;
        });
        if (area.isEmpty() || city == null)
            throw new Fail("暂无该地区的天气信息");
        JsonArray days = city.getAsJsonArray("days");
        LocalDate today = LocalDate.now();
        JsonObject d = new JsonObject();
        JsonArray next = new JsonArray();
        for (int i = 0; i < days.size(); i++) {
            JsonArray w = days.get(i).getAsJsonArray();
            LocalDate day = today.plusDays(i);
            JsonObject o = obj("date", day.getMonthValue() + "月" + day.getDayOfMonth() + "日", "week", WEEK[day.getDayOfWeek().getValue() - 1],
                    "weather", w.get(0).getAsString(), "higtem", w.get(1).getAsString() + "℃", "lowtem", w.get(2).getAsString() + "℃");
            if (i == 0) {
                o.addProperty("nowtem", s(city, "now") + "℃");
                d.add("firstDay", o);
            } else
                next.add(o);
        }
        d.add("weather", next);
        int pm = num(s(city, "pm"), 0);
        d.add("pmstatus", obj("msg", pm <= 50 ? "空气质量：优" : pm <= 100 ? "空气质量：良" : pm <= 150 ? "空气质量：轻度污染" : "空气质量：中度污染"));
        d.addProperty("pm", s(city, "pm"));
        String w = days.get(0).getAsJsonArray().get(0).getAsString();
        int high = num(days.get(0).getAsJsonArray().get(1).getAsString(), 0), low = num(days.get(0).getAsJsonArray().get(2).getAsString(), 0);
        boolean wet = w.contains("雨") || w.contains("雪"), dusty = w.contains("沙") || w.contains("尘");
        JsonArray index = new JsonArray();
        index.add(obj("tipt", "穿衣指数", "zs", high < 5 ? "寒冷" : high < 15 ? "较冷" : high < 25 ? "舒适" : "炎热"));
        index.add(obj("tipt", "洗车指数", "zs", wet || dusty ? "不宜" : "较适宜"));
        index.add(obj("tipt", "感冒指数", "zs", low < 0 || high - low > 12 ? "较易发" : "少发"));
        index.add(obj("tipt", "运动指数", "zs", wet || dusty ? "较不宜" : "适宜"));
        index.add(obj("tipt", "紫外线强度指数", "zs", w.equals("晴") ? "中等" : "弱"));
        index.add(obj("tipt", "旅行指数", "zs", wet || dusty ? "一般" : "适宜"));
        d.add("index", index);
        return d;
    }

    // ---- captcha and uploads ----

    /** The digits drawn as seven-segment figures (no fonts needed), with a few noise lines. */
    private BufferedImage captcha(String digits) {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF3F8));
        g.fillRect(0, 0, 100, 40);
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)).brighter());
            g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
        }
        g.setColor(new Color(0x1F3A93));
        for (int i = 0; i < digits.length(); i++) {
            int seg = SEGMENTS[digits.charAt(i) - '0'], x = 10 + i * 22, y = 6 + random.nextInt(4);
            int[][] r = {{x, y, 14, 3}, {x + 12, y, 3, 14}, {x + 12, y + 13, 3, 14}, {x, y + 24, 14, 3}, {x, y + 13, 3, 14}, {x, y, 3, 14}, {x, y + 12, 14, 3}};
            for (int k = 0; k < 7; k++)
                if ((seg >> k & 1) != 0)
                    g.fillRect(r[k][0], r[k][1], r[k][2], r[k][3]);
        }
        g.dispose();
        return img;
    }

    /** photoFile: base64 images joined by "#" (line breaks allowed), imageType one type per image joined the same way;
     *  answers their addresses in data.url, in order. */
    private JsonElement upload(Params p) throws Fail {
        JsonArray urls = new JsonArray();
        List<byte[]> images = new ArrayList<>();
        for (String part : p.get("photoFile").split("#")) {
            if (part.trim().isEmpty())
                continue;
            byte[] b;
            try {
                b = Base64.getMimeDecoder().decode(part.replace(' ', '+'));
            } catch (IllegalArgumentException e) {
                throw new Fail("图片格式不正确");
            }
            if (ext(b) == null)
                throw new Fail("图片格式不正确");
            images.add(b);
        }
        if (images.isEmpty())
            throw new Fail("请选择图片");
        String[] types = p.get("imageType").split("#", -1);
        if (types.length != images.size() || Arrays.asList(types).contains(""))
            throw new Fail("图片类型不正确");
        for (byte[] b : images) {
            String name = srv.nextId() + "." + ext(b);
            srv.files.put(name, b);
            urls.add(srv.baseUrl() + "files/" + name);
        }
        JsonObject d = new JsonObject();
        d.add("url", urls);
        return d;
    }

    private static String ext(byte[] b) {
        if (b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
            return "png";
        if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8)
            return "jpg";
        if (b.length > 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
            return "gif";
        return null;
    }
}
