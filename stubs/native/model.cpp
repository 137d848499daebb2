// Stand-in for the ForceEffect engine (libAndroidFBD_Native.so), which is not in the project.
// It is NOT the engine: no solver, no statics, no drawing.
// This file: the document as plain data, its text format, plain counts, files,
// blank BMP images, the DXF export and the HTML report.
//
// Document format (text, one item a line, numbers in C locale, ids shared by joints and elements):
//   FBDSTANDIN 1
//   kind afe|afem
//   sample 0|1
//   motionsample 0|1
//   units <imperial 0|1> <unitsVisible 0|1> <length unit> <force unit> <precLinear> <precAngular> <precForce> <trailingZeros 0|1>
//   video <valid 0|1> <path, may be empty>
//   background <0 none|1 picture|2 paper> <imgW> <imgH> <l> <t> <r> <b> <file, may be empty>
//   trace <joint id or -1>
//   joint <id> <x m> <y m>
//   bar|construction <id> <joint1> <joint2>
//   spline <id> <x> <y> <x> <y> ...
//   gearbox <id> <x> <y>
//   support <id> <joint> <1 fixed|2 sliding|3 grounded|4 piston> <angle deg>
//   force <id> <joint> <K|U|D> <magnitude N> <angle deg>
//   moment <id> <joint> <N*m>
//   actuator <id> circular|linear <joint1> <joint2> <speed deg/s or m/s> <play 0|1> <n> (<start> <end> <forward 0|1>) x n
#include "standin.h"

#include <algorithm>
#include <charconv>
#include <cmath>
#include <cstdio>
#include <cstring>
#include <map>
#include <sys/stat.h>

namespace fbd {

const char* const MAGIC = "FBDSTANDIN 1";

// ---------------------------------------------------------------- numbers

std::string num(double v) {
    char b[64];
    auto r = std::to_chars(b, b + sizeof b, v);
    return std::string(b, r.ptr);
}

std::string fixed(double v, int prec, bool strip) {
    char b[64];
    if (std::fabs(v) < 0.5 * std::pow(10.0, -prec)) v = 0;   // no "-0.000"
    auto r = std::to_chars(b, b + sizeof b, v, std::chars_format::fixed, prec);
    std::string s(b, r.ptr);
    if (strip && s.find('.') != std::string::npos) {
        s.erase(s.find_last_not_of('0') + 1);
        if (s.back() == '.') s.pop_back();
    }
    return s;
}

static double toD(const std::string& s) {
    double v = 0;
    std::from_chars(s.data(), s.data() + s.size(), v);
    return v;
}
static int toI(const std::string& s) { return (int)std::lround(toD(s)); }

// ---------------------------------------------------------------- units

static const char* const LEN_M[] = {"mm", "cm", "m"};
static const char* const LEN_I[] = {"in", "ft"};

bool validLength(bool imperial, const std::string& u) {
    if (imperial) return u == LEN_I[0] || u == LEN_I[1];
    return u == LEN_M[0] || u == LEN_M[1] || u == LEN_M[2];
}
bool validForce(bool imperial, const std::string& u) {
    return imperial ? u == "lb" : (u == "N" || u == "kN" || u == "MN");
}
double lenFactor(const std::string& u) {
    return u == "mm" ? 0.001 : u == "cm" ? 0.01 : u == "in" ? 0.0254 : u == "ft" ? 0.3048 : 1.0;
}
double forceFactor(const std::string& u) {
    return u == "kN" ? 1e3 : u == "MN" ? 1e6 : u == "lb" ? 4.4482216 : 1.0;
}
std::string momentUnit(const Doc& d) { return d.fu + (d.imperial ? "-" : "") + d.lu; }

const char* supportName(int sub) {
    static const char* const n[] = {"support", "fixed pin", "sliding pin", "grounded", "piston"};
    return n[sub >= 1 && sub <= 4 ? sub : 0];
}

// ---------------------------------------------------------------- text format

static const char* const KIND_WORD[] = {"bar", "construction", "spline", "gearbox", "support",
                                        "force", "moment", "actuator", "actuator"};
static const char FORCE_CH[] = {'K', 'U', 'D'};

std::string serialize(const Doc& d) {
    std::string o = std::string(MAGIC) + "\n";
    auto line = [&o](std::initializer_list<std::string> w) {
        bool first = true;
        for (auto& s : w) { if (!first) o += ' '; o += s; first = false; }
        o += '\n';
    };
    auto b = [](bool v) { return std::string(v ? "1" : "0"); };
    auto i = [](int v) { return std::to_string(v); };
    line({"kind", d.kind});
    line({"sample", b(d.sample)});
    line({"motionsample", b(d.msample)});
    line({"units", b(d.imperial), b(d.unitsVisible), d.lu, d.fu, i(d.pl), i(d.pa), i(d.pm), b(d.tz)});
    line({"video", b(d.videoValid), d.video});
    line({"background", i(d.bgKind), i(d.bg[0]), i(d.bg[1]), i(d.bg[2]), i(d.bg[3]), i(d.bg[4]), i(d.bg[5]), d.bgFile});
    line({"trace", i(d.trace)});
    for (auto& j : d.joints) line({"joint", i(j.id), num(j.x), num(j.y)});
    for (auto& e : d.elems) {
        std::string s = std::string(KIND_WORD[e.kind]) + " " + i(e.id);
        switch (e.kind) {
        case BAR: case CLINE: s += " " + i(e.j1) + " " + i(e.j2); break;
        case SPLINE: case GEAR: for (double p : e.pts) s += " " + num(p); break;
        case SUPPORT: s += " " + i(e.j1) + " " + i(e.sub) + " " + num(e.ang); break;
        case FORCE: s += " " + i(e.j1) + " " + FORCE_CH[e.sub % 3] + " " + num(e.val) + " " + num(e.ang); break;
        case MOMENT: s += " " + i(e.j1) + " " + num(e.val); break;
        case CACT: case LACT:
            s += std::string(e.kind == CACT ? " circular " : " linear ") + i(e.j1) + " " + i(e.j2) + " " +
                 num(e.val) + " " + b(e.play) + " " + i((int)e.slots.size());
            for (auto& t : e.slots) s += " " + num(t.s) + " " + num(t.e) + " " + b(t.fwd);
            break;
        }
        o += s + "\n";
    }
    return o;
}

static std::vector<std::string> words(const std::string& l) {
    std::vector<std::string> w;
    size_t p = 0;
    while (p < l.size()) {
        size_t q = l.find(' ', p);
        if (q == std::string::npos) q = l.size();
        if (q > p) w.push_back(l.substr(p, q - p));
        p = q + 1;
    }
    return w;
}

// the text after the first n space-separated words (a path that may hold spaces)
static std::string rest(const std::string& l, int n) {
    size_t p = 0;
    for (int k = 0; k < n && p != std::string::npos; k++) {
        p = l.find(' ', p);
        if (p != std::string::npos) p++;
    }
    return p == std::string::npos || p > l.size() ? "" : l.substr(p);
}

bool parse(const std::string& text, Doc& d) {
    d = Doc();
    size_t p = 0;
    bool first = true;
    int maxId = 0;
    while (p <= text.size()) {
        size_t q = text.find('\n', p);
        if (q == std::string::npos) q = text.size();
        std::string l = text.substr(p, q - p);
        p = q + 1;
        if (!l.empty() && l.back() == '\r') l.pop_back();
        if (first) {
            if (l != MAGIC) return false;
            first = false;
            continue;
        }
        auto w = words(l);
        if (w.empty()) continue;
        auto n = [&w](size_t k) { return k < w.size() ? w[k] : std::string(); };
        const std::string& k = w[0];
        if (k == "kind") d.kind = n(1);
        else if (k == "sample") d.sample = n(1) == "1";
        else if (k == "motionsample") d.msample = n(1) == "1";
        else if (k == "units") {
            d.imperial = n(1) == "1"; d.unitsVisible = n(2) != "0";
            d.lu = n(3); d.fu = n(4);
            d.pl = toI(n(5)); d.pa = toI(n(6)); d.pm = toI(n(7)); d.tz = n(8) == "1";
        } else if (k == "video") { d.videoValid = n(1) == "1"; d.video = rest(l, 2); }
        else if (k == "background") {
            d.bgKind = toI(n(1));
            for (int i = 0; i < 6; i++) d.bg[i] = toI(n(2 + i));
            d.bgFile = rest(l, 8);
        } else if (k == "trace") d.trace = toI(n(1));
        else if (k == "joint") {
            d.joints.push_back({toI(n(1)), toD(n(2)), toD(n(3))});
            maxId = std::max(maxId, d.joints.back().id);
        } else {
            Elem e;
            e.id = toI(n(1));
            if (k == "bar" || k == "construction") { e.kind = k == "bar" ? BAR : CLINE; e.j1 = toI(n(2)); e.j2 = toI(n(3)); }
            else if (k == "spline" || k == "gearbox") {
                e.kind = k == "spline" ? SPLINE : GEAR;
                for (size_t i = 2; i < w.size(); i++) e.pts.push_back(toD(w[i]));
            } else if (k == "support") { e.kind = SUPPORT; e.j1 = toI(n(2)); e.sub = toI(n(3)); e.ang = toD(n(4)); }
            else if (k == "force") {
                e.kind = FORCE; e.j1 = toI(n(2));
                e.sub = n(3) == "U" ? 1 : n(3) == "D" ? 2 : 0;
                e.val = toD(n(4)); e.ang = toD(n(5));
            } else if (k == "moment") { e.kind = MOMENT; e.j1 = toI(n(2)); e.val = toD(n(3)); }
            else if (k == "actuator") {
                e.kind = n(2) == "linear" ? LACT : CACT;
                e.j1 = toI(n(3)); e.j2 = toI(n(4)); e.val = toD(n(5)); e.play = n(6) != "0";
                int cnt = toI(n(7));
                for (int i = 0; i < cnt; i++)
                    e.slots.push_back({toD(n(8 + 3 * i)), toD(n(9 + 3 * i)), n(10 + 3 * i) != "0"});
            } else continue;   // unknown lines are skipped
            maxId = std::max(maxId, e.id);
            d.elems.push_back(e);
        }
    }
    if (first) return false;
    d.nextId = maxId + 1;
    return true;
}

bool loadDoc(const std::string& path, Doc& d) {
    std::string t;
    return readFile(path, t) && parse(t, d);
}

// ---------------------------------------------------------------- model

Joint* joint(Doc& d, int id) {
    for (auto& j : d.joints) if (j.id == id) return &j;
    return nullptr;
}
const Joint* joint(const Doc& d, int id) { return joint(const_cast<Doc&>(d), id); }

Elem* elem(Doc& d, int id) {
    for (auto& e : d.elems) if (e.id == id) return &e;
    return nullptr;
}

bool isActuator(const Elem& e) { return e.kind == CACT || e.kind == LACT; }

int addJoint(Doc& d, double x, double y) {
    d.joints.push_back({d.nextId, x, y});
    return d.nextId++;
}

int addElem(Doc& d, Elem e) {
    e.id = d.nextId++;
    d.elems.push_back(e);
    return e.id;
}

void erase(Doc& d, int id) {
    auto uses = [id](const Elem& e) { return e.id == id || e.j1 == id || e.j2 == id; };
    d.elems.erase(std::remove_if(d.elems.begin(), d.elems.end(), uses), d.elems.end());
    d.joints.erase(std::remove_if(d.joints.begin(), d.joints.end(), [&d](const Joint& j) {
        for (auto& e : d.elems) if (e.j1 == j.id || e.j2 == j.id) return false;
        return true;
    }), d.joints.end());
    if (!joint(d, d.trace)) d.trace = -1;
}

// M = 3 per body (bar or linear actuator) + 1 per linear actuator (its slide)
//     - 2 per extra body at a shared joint - support constraints (fixed 2, sliding 1, grounded 3, piston 2).
// A plain count, not an analysis.
int dof(const Doc& d) {
    static const int c[] = {0, 2, 1, 3, 2};
    std::map<int, int> at;
    int m = 0;
    for (auto& e : d.elems) {
        if (e.kind == BAR || e.kind == LACT) {
            m += e.kind == LACT ? 4 : 3;
            at[e.j1]++; at[e.j2]++;
        } else if (e.kind == SUPPORT) m -= c[e.sub >= 1 && e.sub <= 4 ? e.sub : 0];
    }
    for (auto& [j, n] : at) m -= 2 * (n - 1);
    return m;
}

double endTime(const Doc& d) {
    double t = 0;
    for (auto& e : d.elems)
        for (auto& s : e.slots) t = std::max(t, s.e);
    return t;
}

// seconds of forward minus backward running of an actuator up to time t
static double runTime(const Elem& e, double t) {
    double r = 0;
    for (auto& s : e.slots) {
        double ov = std::min(t, s.e) - s.s;
        if (ov > 0) r += s.fwd ? ov : -ov;
    }
    return r;
}

// Each play-enabled actuator moves its second joint: a circular one turns it about the first
// joint by speed x time, a linear one slides it along the actuator by speed x time.
std::vector<Joint> pose(const Doc& d, double t) {
    Doc p;
    p.joints = d.joints;
    for (auto& e : d.elems) {
        if (!isActuator(e) || !e.play) continue;
        Joint* a = joint(p, e.j1);
        Joint* b = joint(p, e.j2);
        if (!a || !b) continue;
        double amount = e.val * runTime(e, t), dx = b->x - a->x, dy = b->y - a->y;
        if (e.kind == CACT) {
            double r = amount * M_PI / 180, c = std::cos(r), s = std::sin(r);
            b->x = a->x + dx * c - dy * s;
            b->y = a->y + dx * s + dy * c;
        } else {
            double len = std::hypot(dx, dy);
            if (len > 0) { b->x += dx / len * amount; b->y += dy / len * amount; }
        }
    }
    return p.joints;
}

std::vector<double> boundaries(const Doc& d) {
    std::vector<double> b{0};
    for (auto& e : d.elems)
        for (auto& s : e.slots) { b.push_back(s.s); b.push_back(s.e); }
    std::sort(b.begin(), b.end());
    b.erase(std::unique(b.begin(), b.end()), b.end());
    return b;
}

// ---------------------------------------------------------------- files

bool readFile(const std::string& path, std::string& out) {
    FILE* f = path.empty() ? nullptr : fopen(path.c_str(), "rb");
    if (!f) return false;
    out.clear();
    char b[65536];
    size_t n;
    while ((n = fread(b, 1, sizeof b, f)) > 0) out.append(b, n);
    fclose(f);
    return true;
}

bool writeFile(const std::string& path, const std::string& data) {
    FILE* f = path.empty() ? nullptr : fopen(path.c_str(), "wb");
    if (!f) return false;
    bool ok = fwrite(data.data(), 1, data.size(), f) == data.size();
    return fclose(f) == 0 && ok;
}

bool exists(const std::string& path) {
    struct stat st;
    return !path.empty() && stat(path.c_str(), &st) == 0;
}

void mkdirs(const std::string& dir) {
    for (size_t p = 1; p <= dir.size(); p++)
        if (p == dir.size() || dir[p] == '/') mkdir(dir.substr(0, p).c_str(), 0777);
}

std::string baseName(const std::string& path) {
    std::string n = path.substr(path.rfind('/') + 1);   // npos + 1 == 0
    size_t dot = n.rfind('.');
    return dot == std::string::npos || dot == 0 ? n : n.substr(0, dot);
}

std::string extOf(const std::string& path) {
    std::string n = path.substr(path.rfind('/') + 1);
    size_t dot = n.rfind('.');
    return dot == std::string::npos ? "" : n.substr(dot + 1);
}

// ---------------------------------------------------------------- images and exports

// a 1-bit BMP whose palette has white as colour 0 and every pixel 0: small, so decoders stay fast
std::string blankBmp(int w, int h) {
    w = std::clamp(w, 1, 4096);
    h = std::clamp(h, 1, 4096);
    unsigned row = (unsigned)(w + 31) / 32 * 4, pix = row * h, size = 62 + pix;
    std::string b(size, '\0');
    auto put = [&b](int at, unsigned v, int n) { for (int i = 0; i < n; i++) b[at + i] = (char)(v >> (8 * i)); };
    b[0] = 'B'; b[1] = 'M';
    put(2, size, 4); put(10, 62, 4);                                      // file header, pixels at 62
    put(14, 40, 4); put(18, w, 4); put(22, h, 4); put(26, 1, 2); put(28, 1, 2);   // 1 plane, 1 bit
    put(34, pix, 4); put(38, 2835, 4); put(42, 2835, 4); put(46, 2, 4);   // 72 dpi, 2 colours
    put(54, 0xffffff, 4);                                                 // colour 0 white, 1 black
    return b;
}

std::string dxf(const Doc& d) {
    double f = lenFactor(d.lu);
    std::string o = "0\nSECTION\n2\nENTITIES\n";
    for (auto& e : d.elems) {
        const Joint *a = joint(d, e.j1), *b = joint(d, e.j2);
        if (e.kind != BAR || !a || !b) continue;
        o += "0\nLINE\n8\nBARS\n10\n" + num(a->x / f) + "\n20\n" + num(a->y / f) + "\n30\n0\n11\n" +
             num(b->x / f) + "\n21\n" + num(b->y / f) + "\n31\n0\n";
    }
    return o + "0\nENDSEC\n0\nEOF\n";
}

std::string jointLetter(size_t i) {
    std::string s(1, (char)('A' + i % 26));
    return i < 26 ? s : s + std::to_string(i / 26);
}

static std::string letter(const Doc& d, int id) {
    for (size_t i = 0; i < d.joints.size(); i++)
        if (d.joints[i].id == id) return jointLetter(i);
    return "?";
}

static std::string esc(const std::string& s) {
    std::string o;
    for (char c : s) o += c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : c == '"' ? "&quot;" : std::string(1, c);
    return o;
}

std::string report(const Doc& d, const std::string& title, int m) {
    double lf = lenFactor(d.lu), ff = forceFactor(d.fu);
    bool strip = !d.tz;   // the document does not show trailing zeros
    auto L = [&](double v) { return fixed(v / lf, d.pl, strip); };
    auto A = [&](double v) { return fixed(v, d.pa, strip); };
    auto F = [&](double v) { return fixed(v / ff, d.pm, strip); };
    auto row = [](std::initializer_list<std::string> c, const char* tag) {
        std::string r = "<tr>";
        for (auto& s : c) r += std::string("<") + tag + ">" + s + "</" + tag + ">";
        return r + "</tr>\n";
    };
    std::string h = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) +
                    "</title></head><body>\n<h1>" + esc(title) + "</h1>\n";
    h += "<p>Units: length " + d.lu + ", force " + d.fu + ", moment " + momentUnit(d) + "</p>\n";
    h += "<p>Degrees of freedom: " + std::to_string(m) +
         (m < 0 ? " (over-constrained)" : m == 0 ? " (balanced)" : " (mechanism)") + "</p>\n";
    std::string js, bars, sups, loads, acts;
    for (auto& j : d.joints) js += row({letter(d, j.id), L(j.x), L(j.y)}, "td");
    int na = 0, ncl = 0, nsp = 0, ngb = 0;
    for (auto& e : d.elems) {
        const Joint *a = joint(d, e.j1), *b = joint(d, e.j2);
        switch (e.kind) {
        case BAR:
            if (a && b)
                bars += row({letter(d, e.j1) + letter(d, e.j2), L(std::hypot(b->x - a->x, b->y - a->y)),
                             A(std::atan2(b->y - a->y, b->x - a->x) * 180 / M_PI)}, "td");
            break;
        case SUPPORT: sups += row({letter(d, e.j1), supportName(e.sub), A(e.ang)}, "td"); break;
        case FORCE:
            loads += row({e.sub == 1 ? "unknown force" : e.sub == 2 ? "distributed force" : "force",
                          letter(d, e.j1), F(e.val) + " " + d.fu, A(e.ang)}, "td");
            break;
        case MOMENT: loads += row({"moment", letter(d, e.j1), fixed(e.val / ff / lf, d.pm, strip) + " " + momentUnit(d), ""}, "td"); break;
        case CACT: case LACT: {
            std::string slots;
            for (auto& s : e.slots) slots += (slots.empty() ? "" : ", ") + fixed(s.s, 2, true) + "-" + fixed(s.e, 2, true) + " s" + (s.fwd ? "" : " back");
            acts += row({"A" + std::to_string(++na), e.kind == CACT ? "circular" : "linear", letter(d, e.j1) + letter(d, e.j2),
                         e.kind == CACT ? A(e.val) + " &deg;/s" : L(e.val) + " " + d.lu + "/s",
                         e.play ? "yes" : "no", slots}, "td");
            break;
        }
        case CLINE: ncl++; break;
        case SPLINE: nsp++; break;
        case GEAR: ngb++; break;
        }
    }
    auto table = [&](const char* name, std::initializer_list<std::string> head, const std::string& body) {
        if (!body.empty()) h += std::string("<h2>") + name + "</h2>\n<table border=\"1\">\n" + row(head, "th") + body + "</table>\n";
    };
    table("Joints", {"Joint", "x (" + d.lu + ")", "y (" + d.lu + ")"}, js);
    table("Bars", {"Bar", "Length (" + d.lu + ")", "Angle (&deg;)"}, bars);
    table("Supports", {"Joint", "Type", "Angle (&deg;)"}, sups);
    table("Loads", {"Load", "Joint", "Magnitude", "Angle (&deg;)"}, loads);
    table("Actuators", {"Actuator", "Type", "Joints", "Speed", "Plays", "Time slots"}, acts);
    if (ncl + nsp + ngb)
        h += "<p>Construction lines: " + std::to_string(ncl) + ", splines: " + std::to_string(nsp) +
             ", gear boxes: " + std::to_string(ngb) + "</p>\n";
    if (joint(d, d.trace)) h += "<p>Traced point: joint " + letter(d, d.trace) + "</p>\n";
    if (d.videoValid && !d.video.empty())
        h += "<p>Video: <a href=\"file://" + esc(d.video) + "\">" + esc(baseName(d.video)) + "</a></p>\n";
    if (d.elems.empty()) h += "<p>The diagram is empty.</p>\n";
    return h + "</body></html>\n";
}

}  // namespace fbd
