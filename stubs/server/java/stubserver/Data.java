package stubserver;

/*
 * Stand-in for the app's backend, which can't be had: the server's state. What the data file
 * (stubs/server/data.json) ships — company, prices, cars, return and charging points, coupons on
 * offer, fault reasons, page texts, an optional demo user — plus everything the requests create
 * (users, sessions, SMS codes, orders, trips, uploads), all kept in memory. Also the small
 * helpers the server needs: distances, times, codes, and generated PNG pictures.
 */

import com.gx.utils.SHA256Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Data {
    static final int FREE = 0, LEASED = 1, IN_REPAIR = 2;               // car states
    static final int DEPOSIT_NONE = 0, DEPOSIT_PAID = 1, DEPOSIT_REFUNDING = 2;

    static final class Car {
        int id; String number, brand, type, address, color;
        double lat, lng, electricity, odometerKm;
        int state, photos;
        boolean locked = true;
    }

    static final class ReturnPoint {
        int id, parkingCount, occupied;                 // occupied: spaces taken by others' cars
        String name, address; double lat, lng;
    }

    static final class ChargingPoint { int id; String code, address; double lat, lng; }

    static final class Offer { int id, costPoints, serviceDays; String name; double money; }

    static final class CreditRecord {
        final String name; final int score;
        CreditRecord(String name, int score) { this.name = name; this.score = score; }
    }

    static final class PersonalCoupon {
        int id; Offer offer; long created, expires; boolean used;
        int state(long now) { return used ? 1 : now > expires ? 2 : 0; }  // 0 usable, 1 used, 2 expired
    }

    static final class Trip {
        String beginAddress, endAddress, beginTime, endTime, brand, type, duration;
        double mileage, cost;
    }

    static final class Lease {
        String code; User user; Car car; long begin; String beginAddress; double beginOdometer;
        List<String> photos = new ArrayList<>();
        ReturnOrder pendingReturn;
    }

    static final class ReturnOrder {
        String code; Lease lease; ReturnPoint point; long at; int minutes; double km, cost;
    }

    static final class DepositOrder { String code; User user; double amount; boolean paid; String paidBy; }

    static final class Repair {
        Car car; User user; String reason, telephone, description; long at; boolean open = true;
        List<String> photos = new ArrayList<>();
    }

    static final class User {
        String uuid = UUID.randomUUID().toString(), phone, passwordHash, nickname, sex = "", photo = "";
        double tripKm, deposit;
        int points, auditState, depositState, zmScore;
        boolean zmFlag, disabled;
        String realName = "", idCode = "", licenseCode = "", licenseStartDate = "", licenseYears = "";
        List<String> licensePhotos = new ArrayList<>();
        LocalDate lastSign;
        Lease lease;
        final List<CreditRecord> credit = new ArrayList<>();
        final List<PersonalCoupon> coupons = new ArrayList<>();
        final Map<Integer, Integer> favourites = new LinkedHashMap<>();   // carId -> carCollectionId
        final List<Trip> trips = new ArrayList<>();

        int creditScore() {
            int sum = 0;
            for (CreditRecord r : credit) sum += r.score;
            return Math.max(0, Math.min(100, sum));
        }
        boolean hasCredit(String name) {
            for (CreditRecord r : credit) if (r.name.equals(name)) return true;
            return false;
        }
    }

    static final class Session {
        String token, key; User user;
        byte[] tokenCipher, uuidCipher;     // the token and userUUID as the app sends them under key
    }

    static final class ZhimaAuth { String id; User user; String name, idCode; }

    static final class Sms { String code; long sentAt; }

    static final class Upload {
        final byte[] bytes; final String type;
        Upload(byte[] bytes, String type) { this.bytes = bytes; this.type = type; }
    }

    // ---- what the data file ships
    JSONObject company;
    double perMinute, perKm, depositAmount, returnRadius;
    int signPoints, smsIntervalSeconds, smsValidMinutes;
    final Map<String, JSONObject> pages = new LinkedHashMap<>();    // law, instructions, charging
    final Map<Integer, Car> cars = new LinkedHashMap<>();
    final List<ReturnPoint> returnPoints = new ArrayList<>();
    final List<ChargingPoint> chargingPoints = new ArrayList<>();
    final Map<Integer, Offer> offers = new LinkedHashMap<>();
    final JSONArray faultReasons;

    // ---- what the requests make
    final Map<String, User> usersByPhone = new LinkedHashMap<>();
    final List<Session> sessions = new ArrayList<>();
    final Map<String, Sms> sms = new HashMap<>();                   // purpose + ":" + phone
    final Map<String, String> lastSms = new HashMap<>();            // phone -> last code sent
    final Map<String, DepositOrder> depositOrders = new HashMap<>();
    final Map<String, ReturnOrder> returnOrders = new HashMap<>();
    final Map<String, ZhimaAuth> zhima = new HashMap<>();
    final List<Repair> repairs = new ArrayList<>();
    final List<Lease> leases = new ArrayList<>();
    final Map<String, Upload> files = new HashMap<>();              // served back by GET path
    private final AtomicInteger seq = new AtomicInteger(1);

    static Path dataPath() {
        return Paths.get(System.getProperty("xtcx.data", "stubs/server/data.json"));
    }

    Data(JSONObject d) throws Exception {
        company = d.getJSONObject("company");
        JSONObject prices = d.getJSONObject("prices");
        perMinute = prices.getDouble("perMinute");
        perKm = prices.getDouble("perKm");
        depositAmount = d.getDouble("deposit");
        signPoints = d.getInt("signPoints");
        returnRadius = d.optDouble("returnRadiusMeters", 100);
        smsIntervalSeconds = d.optInt("smsIntervalSeconds", 60);
        smsValidMinutes = d.optInt("smsValidMinutes", 10);
        JSONObject pg = d.getJSONObject("pages");
        for (String name : new String[] {"law", "instructions", "charging"}) pages.put(name, pg.getJSONObject(name));
        JSONArray a = d.getJSONArray("cars");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Car c = new Car();
            c.id = o.getInt("carId"); c.number = o.getString("carNumber");
            c.brand = o.getString("carBrand"); c.type = o.getString("carType");
            c.lat = o.getDouble("latitude"); c.lng = o.getDouble("longitude");
            c.address = o.getString("address"); c.electricity = o.getDouble("electricity");
            c.state = "repair".equals(o.optString("state")) ? IN_REPAIR : FREE;
            c.odometerKm = o.optDouble("odometerKm", 0); c.color = o.optString("color", "#3a7bd5");
            c.photos = o.optInt("photos", 2);
            cars.put(c.id, c);
        }
        a = d.getJSONArray("returnPoints");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            ReturnPoint p = new ReturnPoint();
            p.id = o.getInt("returnCarPointId"); p.name = o.getString("returnCarPointName");
            p.address = o.getString("address"); p.lat = o.getDouble("latitude"); p.lng = o.getDouble("longitude");
            p.parkingCount = o.getInt("parkingCount"); p.occupied = o.optInt("occupiedByOthers", 0);
            returnPoints.add(p);
        }
        a = d.getJSONArray("chargingPoints");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            ChargingPoint p = new ChargingPoint();
            p.id = o.getInt("chargingId"); p.code = o.getString("chargingPointCode");
            p.address = o.getString("address"); p.lat = o.getDouble("latitude"); p.lng = o.getDouble("longitude");
            chargingPoints.add(p);
        }
        a = d.getJSONArray("coupons");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Offer f = new Offer();
            f.id = o.getInt("couponId"); f.name = o.getString("couponName"); f.money = o.getDouble("money");
            f.costPoints = o.getInt("costPoints"); f.serviceDays = o.getInt("serviceDays");
            offers.put(f.id, f);
        }
        faultReasons = d.getJSONArray("faultReasons");
        a = d.optJSONArray("users");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = newUser(o.getString("telephone"), SHA256Utils.SHAEncrypt(o.getString("password")));
            u.nickname = o.optString("nickname", u.nickname);
            u.sex = o.optString("sex", "");
            u.points = o.optInt("points", 0);
        }
    }

    static Data load() throws Exception {
        Path p = dataPath();
        if (!Files.isRegularFile(p))
            throw new IllegalStateException("data file not found: " + p.toAbsolutePath()
                    + " (set -Dxtcx.data=PATH or run from the project folder)");
        return new Data(new JSONObject(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)));
    }

    User newUser(String phone, String passwordHash) {
        User u = new User();
        u.phone = phone;
        u.passwordHash = passwordHash;
        u.nickname = "用户" + (phone.length() > 4 ? phone.substring(phone.length() - 4) : phone);
        u.credit.add(new CreditRecord("注册账户", 60));
        usersByPhone.put(phone, u);
        return u;
    }

    void payDeposit(User u, double amount) {
        u.depositState = DEPOSIT_PAID;
        u.deposit = amount;
        if (!u.hasCredit("缴纳押金")) u.credit.add(new CreditRecord("缴纳押金", 10));
    }

    /** Free spaces at a point: its spaces less others' cars and our parked (not leased) cars there. */
    int freeSpaces(ReturnPoint p, Car except) {
        int taken = p.occupied;
        for (Car c : cars.values())
            if (c != except && c.state != LEASED && meters(c.lat, c.lng, p.lat, p.lng) <= returnRadius) taken++;
        return Math.max(0, p.parkingCount - taken);
    }

    ReturnPoint pointAt(double lat, double lng) {
        ReturnPoint best = null;
        double bestM = Double.MAX_VALUE;
        for (ReturnPoint p : returnPoints) {
            double m = meters(lat, lng, p.lat, p.lng);
            if (m <= returnRadius && m < bestM) { best = p; bestM = m; }
        }
        return best;
    }

    String code(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", seq.getAndIncrement() % 10000);
    }

    int nextId() { return seq.getAndIncrement(); }

    // ---- helpers

    static String time(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }

    /** Great-circle distance in metres. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The picture type a file's first bytes name, or null when it is not a picture. */
    static String imageType(byte[] b) {
        if (b == null || b.length < 12) return null;
        if ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) return "image/jpeg";
        if (b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') return "image/gif";
        if (b[0] == 'B' && b[1] == 'M') return "image/bmp";
        if (b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P')
            return "image/webp";
        return null;
    }

    static String extension(String imageType) {
        return "." + imageType.substring(6).replace("jpeg", "jpg");
    }

    // ---- generated pictures (no network, no AWT): car photos, the company logo, a default avatar

    interface Painter { int rgb(int x, int y); }

    static byte[] png(int w, int h, Painter painter) {
        try {
            byte[] raw = new byte[h * (1 + 3 * w)];
            int i = 0;
            for (int y = 0; y < h; y++) {
                raw[i++] = 0;                                   // filter: none
                for (int x = 0; x < w; x++) {
                    int c = painter.rgb(x, y);
                    raw[i++] = (byte) (c >> 16); raw[i++] = (byte) (c >> 8); raw[i++] = (byte) c;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[] {(byte) (body.length >>> 24), (byte) (body.length >>> 16), (byte) (body.length >>> 8), (byte) body.length});
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long v = crc.getValue();
        out.write(new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }

    private static boolean inCircle(int x, int y, int cx, int cy, int r) {
        return (x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r;
    }

    /** A side view of a car in the car's colour; view n (1, 2, ...) shifts the backdrop a little. */
    static byte[] carPicture(Car car, int view) {
        int body = Integer.parseInt(car.color.replace("#", ""), 16);
        int sky = 0xe8eef4 - (view - 1) * 0x080808;
        return png(160, 100, (x, y) -> {
            if (inCircle(x, y, 45, 72, 12) || inCircle(x, y, 115, 72, 12)) return inCircle(x, y, x < 80 ? 45 : 115, 72, 5) ? 0xbbbbbb : 0x222222;
            if (y >= 50 && y < 72 && x >= 18 && x < 142) return body;
            if (y >= 30 && y < 50 && x >= 45 + (50 - y) && x < 115 - (50 - y) / 2)
                return (x > 78 && x < 82) ? body : 0xcfe6f7;
            return y >= 84 ? 0x9a9a9a : sky;
        });
    }

    static byte[] logoPicture() {
        return png(96, 96, (x, y) -> {
            if (!inCircle(x, y, 48, 48, 44)) return 0xffffff;
            boolean cross = Math.abs((x - 48) - (y - 48)) < 6 || Math.abs((x - 48) + (y - 48)) < 6;
            return cross && inCircle(x, y, 48, 48, 28) ? 0xffffff : 0x2bb673;
        });
    }

    static byte[] avatarPicture() {
        return png(96, 96, (x, y) -> inCircle(x, y, 48, 36, 18) || (y > 62 && inCircle(x, y, 48, 100, 38)) ? 0x9aa4ae : 0xe3e7eb);
    }
}
