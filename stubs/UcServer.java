/*
 * Stand-in for the campus API server (UC), which can't be had here: JDK only, state in memory.
 *   java stubs/UcServer.java [port, default 8080] [token lifetime in seconds, default 3600]
 * POST /login (form username, password); GET and POST /presensi (form code, regId), both with
 * "Authorization: Bearer <token>". Seeded relative to the day it starts: two students, a class on
 * today's weekday with a slot around now and a session today, two classes with past sessions; a
 * QR code per session. Check-ins are recorded, and the counts are computed from them.
 */
package com.mitenia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class UcServer {
    record Mahasiswa(String nim, String sandi, String regId, String nama) {}
    record Kelas(String kode, String matkul, String kelas, LocalDate terakhir, String mulai, String selesai) {}
    record Sesi(Kelas kelas, LocalDate tanggal, String kode) {}
    record Token(Mahasiswa pemilik, long habis) {}

    final List<Mahasiswa> mahasiswa = List.of(new Mahasiswa("2301001", "rahasia1", "REG-1001", "Budi Santoso"),
        new Mahasiswa("2301002", "rahasia2", "REG-1002", "Sari Wulandari"));
    final List<Kelas> kelas = new ArrayList<>();
    final List<Sesi> sesi = new ArrayList<>();
    final Map<String, Token> token = new ConcurrentHashMap<>();
    final Set<String> hadir = ConcurrentHashMap.newKeySet(); // keys made by kunci()
    final SecureRandom acak = new SecureRandom();
    final long umurTokenMs;

    public UcServer(long umurTokenDetik) {
        umurTokenMs = umurTokenDetik * 1000;
        LocalDate hariIni = LocalDate.now();
        LocalTime kini = LocalTime.now();
        DateTimeFormatter jam = DateTimeFormatter.ofPattern("HH:mm:ss");
        String mulai = (kini.getHour() < 1 ? LocalTime.MIN : kini.minusHours(1)).format(jam);
        String selesai = (kini.getHour() > 22 ? LocalTime.MAX : kini.plusHours(1)).format(jam);
        seed(new Kelas("IF301", "Pemrograman Mobile", "A", hariIni, mulai, selesai), 3);
        seed(new Kelas("IF205", "Basis Data", "B", hariIni.minusDays(1), "09:25:00", "11:15:00"), 2);
        seed(new Kelas("IF210", "Jaringan Komputer", "A", hariIni.minusDays(2), "13:00:00", "14:40:00"), 2);
        mahasiswa.forEach(m -> hadir.add(kunci(m, sesi.get(2)))); // the first class's oldest
    }

    /** A session a week for [minggu] weeks, the last on [Kelas.terakhir]. */
    void seed(Kelas k, int minggu) {
        kelas.add(k);
        for (int i = 0; i < minggu; i++) {
            sesi.add(new Sesi(k, k.terakhir().minusWeeks(i), new BigInteger(40, acak).toString(36).toUpperCase()));
        }
    }

    /** A check-in: who attended which session. */
    static String kunci(Mahasiswa m, Sesi s) {
        return m.nim() + " " + s.kode();
    }

    /** The code shown in the room for the class on now. */
    public String kodeHariIni() {
        return sesi.get(0).kode();
    }

    /** Serves on localhost; port 0 takes a free one. */
    public HttpServer mulai(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        s.createContext("/login", this::login);
        s.createContext("/presensi", this::presensi);
        s.start();
        return s;
    }

    void login(HttpExchange ex) throws IOException {
        Map<String, String> f = form(ex);
        for (Mahasiswa m : mahasiswa) {
            if (m.nim().equals(f.get("username")) && m.sandi().equals(f.get("password"))) {
                String t = new BigInteger(130, acak).toString(36);
                token.put(t, new Token(m, System.currentTimeMillis() + umurTokenMs));
                kirim(ex, 200, obj("token", t, "reg_student_id", m.regId(), "name", m.nama(), "username", m.nim(),
                    "email", m.nim() + "@kampus.ac.id", "major_ind", "Informatika", "faculty_ind", "Teknologi Informasi",
                    "current_semester", "5", "current_cgpa", "3.52"));
                return;
            }
        }
        kirim(ex, 401, obj("message", "Username atau password salah."));
    }

    void presensi(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Token t = auth == null ? null : token.get(auth.replaceFirst("^Bearer ", ""));
        if (t == null || t.habis() < System.currentTimeMillis()) {
            kirim(ex, 401, obj("message", "Sesi habis, silakan login lagi."));
        } else if (ex.getRequestMethod().equals("GET")) {
            kirim(ex, 200, daftar(t.pemilik()));
        } else {
            String kode = form(ex).getOrDefault("code", "").trim();
            Sesi s = sesi.stream().filter(x -> x.kode().equalsIgnoreCase(kode)).findFirst().orElse(null);
            if (s == null) kirim(ex, 404, obj("message", "Kode QR tidak dikenal."));
            else if (!hadir.add(kunci(t.pemilik(), s))) kirim(ex, 409, obj("message", "Anda sudah presensi pada sesi ini."));
            else kirim(ex, 200, obj("message", "Presensi berhasil: " + s.kelas().kode() + " - " + s.kelas().matkul()));
        }
    }

    String daftar(Mahasiswa m) {
        List<String> arr = new ArrayList<>();
        for (Kelas k : kelas) {
            List<String> body = new ArrayList<>();
            int jumlahHadir = 0;
            for (Sesi s : sesi) {
                if (s.kelas() != k) continue;
                boolean h = hadir.contains(kunci(m, s));
                if (h) jumlahHadir++;
                body.add(obj("date", s.tanggal().toString(), "start_time", k.mulai(), "is_attending", h ? "1" : "0"));
            }
            arr.add(obj("code", k.kode(), "subject", k.matkul(), "class", k.kelas(), "class_type", "Teori",
                "day", k.terakhir().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                "slot_start", k.mulai(), "slot_end", k.selesai(), "total_attendance", jumlahHadir,
                "total_session", body.size(), "regId", m.regId(), "body", body));
        }
        return arr.toString();
    }

    /** A JSON object: strings are quoted; numbers and lists of JSON (whose toString is an array) are not. */
    static String obj(Object... nv) {
        StringJoiner o = new StringJoiner(",", "{", "}");
        for (int i = 0; i < nv.length; i += 2) o.add(q(nv[i]) + ":" + (nv[i + 1] instanceof String s ? q(s) : nv[i + 1]));
        return o.toString();
    }

    static String q(Object s) {
        return "\"" + s.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String p : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] nv = p.split("=", 2);
            if (nv.length == 2) f.put(URLDecoder.decode(nv[0], UTF_8), URLDecoder.decode(nv[1], UTF_8));
        }
        return f;
    }

    static void kirim(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        UcServer server = new UcServer(args.length > 1 ? Long.parseLong(args[1]) : 3600);
        server.mulai(port);
        System.out.println("UC stand-in on http://localhost:" + port + "/");
        server.mahasiswa.forEach(m -> System.out.println("account " + m.nim() + " / " + m.sandi() + "  " + m.nama()));
        server.sesi.forEach(s -> System.out.println("QR " + s.kode() + "  " + s.kelas().kode() + " " + s.tanggal() + " " + s.kelas().mulai()));
    }
}
