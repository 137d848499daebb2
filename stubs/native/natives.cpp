// Stand-in for the ForceEffect engine (libAndroidFBD_Native.so), which is not in the project.
// It is NOT the engine: no solver, no statics, no drawing. It keeps one
// document (model.cpp) and answers the 157 natives of the Java shell from it, calling back the
// Java services where a job waits for a callback.
//
// Rules kept throughout: a null jstring reads as ""; strings returned are never null; every call
// into Java is followed by ExceptionDescribe + ExceptionClear when it threw; the model is guarded
// by one recursive mutex which is never held while Java is called (callbacks re-enter natives).
// Flavour: system property fbd.app = afe (ForceEffect, default) or afem (ForceEffect Motion).
#include <jni.h>

#include "standin.h"

#include <algorithm>
#include <cmath>
#include <cstdarg>
#include <cstring>
#include <dirent.h>
#include <map>
#include <mutex>
#include <set>
#include <sys/stat.h>
#include <unistd.h>

using namespace fbd;

namespace {

// ================================================================ Java side

bool fe = true;   // ForceEffect (true) or ForceEffect Motion, read once in JNI_OnLoad

struct Java {
    jobject settings, files, graphics, platform, ui, system;
    jclass actsCls, actCls, graphCls, taskCls, timerCls;
    jmethodID popup, choosePicture, balance, valueDialog, countChanged, selChanged, playState, playStep, progress,
        preCreate, zoomShow, zoomUpdate;                         // UINotificationServices
    jmethodID render, movieStart, movieFrame, movieFinish;       // GraphicsServices
    jmethodID continueMain;                                      // SystemServices
    jmethodID appDir;                                            // FileServices
    jmethodID linPrec, angPrec, forcePrec, trailing, imperial, showUnits, lenUnit, forceUnit;   // AppSettings
    jmethodID actsInit, addActuator, actInit, addSlot, graphInit, taskInit, taskCancel, timerInit, schedule, timerCancel;
    jfieldID actNative, actIndex, actObjId, actCircular, actSelected, actPlay;
    jfieldID graphNative, gBitmap, gBmpW, gBmpH, gOffX, gOffY, gW, gH, gZeroY, gAttached, gXMin, gXMax, gYMin, gYMax;
    bool resolved;
} J;

void clear(JNIEnv* e) {
    if (e->ExceptionCheck()) { e->ExceptionDescribe(); e->ExceptionClear(); }
}

std::string str(JNIEnv* e, jstring s) {
    if (!s) return "";
    const char* c = e->GetStringUTFChars(s, nullptr);
    if (!c) { clear(e); return ""; }
    std::string r(c);
    e->ReleaseStringUTFChars(s, c);
    return r;
}

jstring jstr(JNIEnv* e, const std::string& s) { return e->NewStringUTF(s.c_str()); }

void call(JNIEnv* e, jobject o, jmethodID m, ...) {
    if (!o || !m) return;
    va_list a;
    va_start(a, m);
    e->CallVoidMethodV(o, m, a);
    va_end(a);
    clear(e);
}

int callInt(JNIEnv* e, jobject o, jmethodID m, int def) {
    if (!o || !m) return def;
    int v = e->CallIntMethod(o, m);
    if (e->ExceptionCheck()) { clear(e); return def; }
    return v;
}

bool callBool(JNIEnv* e, jobject o, jmethodID m, bool def) {
    if (!o || !m) return def;
    bool v = e->CallBooleanMethod(o, m);
    if (e->ExceptionCheck()) { clear(e); return def; }
    return v;
}

std::string callStr(JNIEnv* e, jobject o, jmethodID m) {
    if (!o || !m) return "";
    jstring s = (jstring)e->CallObjectMethod(o, m);
    clear(e);
    std::string r = str(e, s);
    if (s) e->DeleteLocalRef(s);
    return r;
}

const char* ext() { return fe ? "afe" : "afem"; }

// FileServices.getApplicationDirPath(), without a trailing '/'; "" when Java has none
std::string docsDir(JNIEnv* e) {
    std::string d = callStr(e, J.files, J.appDir);
    while (d.size() > 1 && d.back() == '/') d.pop_back();
    return d;
}

// ================================================================ session

const double TOL = 20;     // pick tolerance, view pixels
const double SLOP = 8;     // movement before a touch counts as a drag
const double DT = 0.04;    // play tick and graph step, seconds
const int JOB_FINISH_RECORDING = 1;

struct Item { const char *name, *icon, *help; };
const Item CATALOG[] = {
    {"SetLengthCmd", "mnuChange_Size.png", "the_context_menu/bar_length"},
    {"SetAngleCmd", "mnuChange_Angle.png", "the_context_menu/bar_angle"},
    {"SetForceValueCmd", "mnuChange_Size_Force.png", "the_context_menu/force_value"},
    {"SetForceAngleCmd", "mnuChange_Force_Angle.png", "the_context_menu/force_angle"},
    {"SetMomentValueCmd", "mnuChange_Size_Moment.png", "the_context_menu/moment_value"},
    {"FixedPinCmd", "mnuFixed.png", "the_context_menu/supports/fixed_pin"},
    {"SlidingPinCmd", "mnuSliding.png", "the_context_menu/supports/sliding_pin"},
    {"GroundedCmd", "mnuGrounded.png", "the_context_menu/supports/grounded"},
    {"PistonCmd", "mnuPiston.png", "the_context_menu/supports/piston"},
    {"SetSupportAngleCmd", "mnuChange_Support_Angle.png", "the_context_menu/force_angle"},
    {"SetActuatorSpeedCmd", "mnuChange_Size.png", "the_context_menu/actuator_speed"},
    {"TracePointCmd", "mnuLookAt.png", "the_context_menu/trace_point"},
    {"DeleteCmd", "mnuDelete.png", "the_context_menu/erase_mode"},
    {"ChangeBackgroundCmd", "mnuChange_Background.png", "the_context_menu/background"},
    {"ZoomExtentsCmd", "mnuScale.png", "the_context_menu/scale_diagram"},
};
const char* const SUPPORT_CMD[] = {"", "FixedPinCmd", "SlidingPinCmd", "GroundedCmd", "PistonCmd"};

int supportKind(const std::string& cmd) {
    for (int k = 1; k <= 4; k++) if (cmd == SUPPORT_CMD[k]) return k;
    return 0;
}

const Item* catalog(const std::string& name) {
    for (auto& i : CATALOG) if (name == i.name) return &i;
    return nullptr;
}

struct MenuItem { const Item* item; bool enabled, highlight; };

struct Graph { std::vector<double> t, d, path, v, a; int type; };

struct Session {
    Doc doc;
    std::string path;                    // "" = not saved yet
    int docIdx = 0;
    std::vector<std::string> hist;       // undo history of serialised documents
    size_t pos = 0;
    std::string baseline;                // at load / new / save: dirty = differs
    std::set<int> sel;
    bool bgVisible = true;
    // view: screen = (ox + x*sc, oy - y*sc)
    int vw = 800, vh = 600; bool viewSet = false;
    double sc = 100, ox = 0, oy = 600, z0 = 100, zx = 0, zy = 0;
    // tools and gesture
    std::string tool = "SelectCmd", prevTool = "SelectCmd";
    int supportKind = 1; bool kin = false;
    bool down = false, moved = false; double sx = 0, sy = 0, lx = 0, ly = 0; int hit = 0;
    bool zoom = false;                   // the magnifier is shown
    std::vector<double> stroke;          // spline path, world
    // radial menu and value edit
    std::vector<MenuItem> items; int menuTarget = 0, menuJoint = 0;
    int editId = 0, editTarget = 0, cmdCounter = 0; std::string editCmd;
    // play
    double time = 0; int mode = 0;       // 0 stopped, 1 paused, 3 playing
    bool playActive = false, recording = false;
    jobject timer = nullptr, task = nullptr; jlong taskId = 0, taskCounter = 0;
    std::map<jlong, Graph> graphs; jlong graphCounter = 0;
} S;

std::recursive_mutex mu;
using Lock = std::lock_guard<std::recursive_mutex>;

// What Java hears after a change; fired with the mutex released.
struct Post {
    bool count = false, dof = false, sel = false, render = false, dropAutosave = false, save = false;
    int dofVal = 0;
    std::string autosave;
};

void fire(JNIEnv* e, const Post& p) {
    if (p.save || p.dropAutosave) {
        std::string d = docsDir(e);
        if (!d.empty()) {
            std::string f = d + "/temp/FBDUndo." + ext();
            if (p.save) { mkdirs(d + "/temp"); writeFile(f, p.autosave); }
            else unlink(f.c_str());
        }
    }
    if (p.count) call(e, J.ui, J.countChanged);
    if (p.dof) call(e, J.ui, J.balance, (jint)p.dofVal, (jint)JNI_FALSE);
    if (p.sel) call(e, J.ui, J.selChanged, (jint)JNI_FALSE);
    if (p.render) call(e, J.graphics, J.render);
}

void render(JNIEnv* e) { call(e, J.graphics, J.render); }

// ---- under the mutex from here on, unless a function takes a JNIEnv

bool has(int id) { return joint(S.doc, id) || elem(S.doc, id); }

void setSel(std::set<int> s, Post& p) {
    if (s != S.sel) { S.sel = s; p.sel = true; }
}

// what Java hears after the document changed: element count, DOF, selection (pruned), redraw
Post changed(const std::string& text) {
    std::set<int> keep;
    for (int id : S.sel) if (has(id)) keep.insert(id);
    S.sel = keep;
    Post p;
    p.count = p.dof = p.sel = p.render = p.save = true;
    p.dofVal = dof(S.doc);
    p.autosave = text;
    return p;
}

// records the document as an undo step if it changed
Post commit() {
    std::string s = serialize(S.doc);
    if (s == S.hist[S.pos]) {
        Post p;
        p.render = true;
        return p;
    }
    S.hist.resize(S.pos + 1);
    S.hist.push_back(s);
    if (S.hist.size() > 100) S.hist.erase(S.hist.begin());
    S.pos = S.hist.size() - 1;
    return changed(s);
}

Post restore(const std::string& s) {
    parse(s, S.doc);
    return changed(s);
}

Doc newDoc(bool imperial, bool visible, const std::string& lu, const std::string& fu, int pl, int pa, int pm, bool tz) {
    Doc d;
    d.kind = ext();
    d.imperial = imperial;
    d.unitsVisible = visible;
    d.lu = validLength(imperial, lu) ? lu : imperial ? "in" : "m";
    d.fu = validForce(imperial, fu) ? fu : imperial ? "lb" : "kN";
    d.pl = std::clamp(pl, 0, 4); d.pa = std::clamp(pa, 0, 4); d.pm = std::clamp(pm, 0, 4);
    d.tz = tz;
    return d;
}

// replaces the open document; play, tools and history start afresh
Post reset(const Doc& d, const std::string& path) {
    S.doc = d;
    S.path = path;
    S.baseline = serialize(d);
    S.hist = {S.baseline};
    S.pos = 0;
    S.sel.clear();
    S.bgVisible = true;
    S.time = 0; S.mode = 0; S.playActive = false; S.recording = false;
    S.tool = S.prevTool = "SelectCmd"; S.kin = false; S.down = false;
    S.sc = 100; S.ox = 0; S.oy = S.vh;   // the default view: the last document's zoom and pan do not carry over
    S.items.clear(); S.editId = 0;
    Post p = changed(S.baseline);
    p.save = p.sel = false;
    p.dropAutosave = true;
    return p;
}

// the state before any document is open or after one is closed
Post noDocument() { return reset(newDoc(false, true, "m", "kN", 3, 3, 3, false), ""); }

std::string newName(const std::string& docs) {
    for (int n = S.docIdx + 1;; n++) {
        std::string f = docs + "/Diagram" + std::to_string(n) + "." + ext();
        if (!exists(f)) { S.docIdx = n; return f; }
    }
}

// the open document for its own path (or ""), else the file
bool docFor(const std::string& p, Doc& d) {
    {
        Lock l(mu);
        if (p.empty() || p == S.path) { d = S.doc; return true; }
    }
    return loadDoc(p, d);
}

// copies a stand-in document to `to` (a new name when "") without its sample flags; "" if refused;
// with `raw`, a file that is not a stand-in document is copied as it is
std::string copyDoc(const std::string& docs, const std::string& from, std::string to, bool raw = false) {
    std::string data;
    Doc d;
    if (!readFile(from, data)) return "";
    if (parse(data, d)) {
        d.sample = d.msample = false;
        data = serialize(d);
    } else if (!raw) return "";
    if (to.empty()) {
        if (docs.empty()) return "";
        Lock l(mu);
        to = newName(docs);
    }
    return writeFile(to, data) ? to : "";
}

std::vector<std::string> listDir(const std::string& dir) {
    std::vector<std::string> r;
    if (DIR* d = opendir(dir.c_str())) {
        while (dirent* x = readdir(d)) if (x->d_name[0] != '.') r.push_back(dir + "/" + x->d_name);
        closedir(d);
    }
    return r;
}

std::string previewName(const std::string& doc, bool landscape) {
    size_t dot = doc.rfind('.');
    return doc.substr(0, dot == std::string::npos ? doc.size() : dot) + (landscape ? "L.jpg" : "P.jpg");
}

std::string copyToBg(const std::string& docs, const std::string& src) {
    std::string data;
    if (docs.empty() || !readFile(src, data)) return "";
    mkdirs(docs + "/bg");
    std::string e = extOf(src).empty() ? "img" : extOf(src);
    for (int n = 1;; n++) {
        std::string f = docs + "/bg/picture" + std::to_string(n) + "." + e;
        if (!exists(f)) return writeFile(f, data) ? f : "";
    }
}

// ---- view and touches

double wx(double x) { return (x - S.ox) / S.sc; }
double wy(double y) { return (S.oy - y) / S.sc; }
double px(double x) { return S.ox + x * S.sc; }
double py(double y) { return S.oy - y * S.sc; }

double segDist(double x, double y, double ax, double ay, double bx, double by) {
    double dx = bx - ax, dy = by - ay, l2 = dx * dx + dy * dy;
    double t = l2 > 0 ? std::clamp(((x - ax) * dx + (y - ay) * dy) / l2, 0.0, 1.0) : 0;
    return std::hypot(x - ax - t * dx, y - ay - t * dy);
}

int nearJoint(double x, double y) {
    int best = 0;
    double bd = TOL;
    for (auto& j : S.doc.joints) {
        double d = std::hypot(px(j.x) - x, py(j.y) - y);
        if (d <= bd) { bd = d; best = j.id; }
    }
    return best;
}

bool atJoint(const Elem& e) { return e.kind == SUPPORT || e.kind == FORCE || e.kind == MOMENT || e.kind == CACT; }

// What a touch at view pixel (x, y) picks: near a joint, the newest support, force, moment or
// circular actuator on it, else the joint; otherwise the nearest bar, construction line,
// linear actuator, spline or gear box; 0 for the empty canvas.
int hitTest(double x, double y) {
    if (int j = nearJoint(x, y)) {
        int item = 0;
        for (auto& e : S.doc.elems) if (atJoint(e) && e.j1 == j) item = std::max(item, e.id);
        return item ? item : j;
    }
    int best = 0;
    double bd = TOL;
    for (auto& e : S.doc.elems) {
        std::vector<double> p;   // world polyline
        const Joint *a = joint(S.doc, e.j1), *b = joint(S.doc, e.j2);
        if ((e.kind == BAR || e.kind == CLINE || e.kind == LACT) && a && b) p = {a->x, a->y, b->x, b->y};
        else if (e.kind == SPLINE || e.kind == GEAR) p = e.pts;
        for (size_t i = 0; i + 1 < p.size(); i += 2) {
            size_t k = i + 3 < p.size() ? i + 2 : i;
            double d = segDist(x, y, px(p[i]), py(p[i + 1]), px(p[k]), py(p[k + 1]));
            if (d <= bd) { bd = d; best = e.id; }
        }
    }
    return best;
}

int jointOrNew(int j, double x, double y) { return j ? j : addJoint(S.doc, wx(x), wy(y)); }

Elem actuator(Kind k, int j1, int j2) {
    Elem a;
    a.kind = k; a.j1 = j1; a.j2 = j2;
    a.val = k == CACT ? 45 : 0.1;   // deg/s, m/s
    a.slots = {{0, 2, true}};
    return a;
}

// the end of a bar-like element nearest to view pixel (x, y)
int nearerEnd(const Elem& e, double x, double y) {
    const Joint *a = joint(S.doc, e.j1), *b = joint(S.doc, e.j2);
    if (!a || !b) return 0;
    return std::hypot(px(a->x) - x, py(a->y) - y) <= std::hypot(px(b->x) - x, py(b->y) - y) ? a->id : b->id;
}

void moveJoint(int id, double dx, double dy) {
    Joint* j = joint(S.doc, id);
    if (!j) return;
    if (S.kin)   // kinematic drag: supported joints stay put
        for (auto& e : S.doc.elems) if (e.kind == SUPPORT && e.j1 == id) return;
    j->x += dx;
    j->y += dy;
}

// returns whether the finger panned the empty canvas
bool drag(double x, double y) {
    double dx = (x - S.lx) / S.sc, dy = -(y - S.ly) / S.sc;
    bool pan = false;
    if (S.tool == "SelectCmd" || S.tool == "KinematicDragCmd") {
        Elem* e = elem(S.doc, S.hit);
        if (!S.hit) { S.ox += x - S.lx; S.oy += y - S.ly; pan = true; }   // empty canvas: pan
        else if (!e) moveJoint(S.hit, dx, dy);
        else if (e->kind == SPLINE || e->kind == GEAR)
            for (size_t i = 0; i + 1 < e->pts.size(); i += 2) { e->pts[i] += dx; e->pts[i + 1] += dy; }
        else {
            moveJoint(e->j1, dx, dy);
            if (!atJoint(*e)) moveJoint(e->j2, dx, dy);
        }
    } else if (S.tool == "CreateSplineCmd") {
        size_t n = S.stroke.size();
        if (std::hypot(px(S.stroke[n - 2]) - x, py(S.stroke[n - 1]) - y) >= SLOP) {
            S.stroke.push_back(wx(x));
            S.stroke.push_back(wy(y));
        }
    }
    S.lx = x;
    S.ly = y;
    return pan;
}

// the end of a gesture with the current tool; returns whether the document changed
bool finish(double x, double y, Post& p) {
    const std::string& t = S.tool;
    Doc& d = S.doc;
    int j0 = nearJoint(S.sx, S.sy), j1 = nearJoint(x, y);
    if (t == "SelectCmd" || t == "KinematicDragCmd") {
        if (S.moved) return S.hit != 0;
        setSel(S.hit ? std::set<int>{S.hit} : std::set<int>{}, p);
        return false;
    }
    if (t == "CreateComponentCmd" || t == "CreateConstructionLinesCmd" || t == "CreateLinearActuatorCmd") {
        Elem* tapped = elem(d, S.hit);
        if (!S.moved && t == "CreateLinearActuatorCmd" && tapped && tapped->kind == BAR) {
            *tapped = actuator(LACT, tapped->j1, tapped->j2);   // the touched bar becomes a linear actuator
            tapped->id = S.hit;
            return true;
        }
        if (std::hypot(x - S.sx, y - S.sy) < TOL || (j0 && j0 == j1)) return false;
        int a = jointOrNew(j0, S.sx, S.sy), b = jointOrNew(j1, x, y);
        if (t == "CreateLinearActuatorCmd") addElem(d, actuator(LACT, a, b));
        else { Elem e; e.kind = t == "CreateComponentCmd" ? BAR : CLINE; e.j1 = a; e.j2 = b; addElem(d, e); }
        return true;
    }
    if (t == "CreateSplineCmd") {
        if (!S.moved) return false;
        Elem e;
        e.kind = SPLINE;
        e.pts = S.stroke;
        e.pts.push_back(wx(x));
        e.pts.push_back(wy(y));
        addElem(d, e);
        return true;
    }
    if (t == "CreateGearBoxCmd") {
        Elem e;
        e.kind = GEAR;
        e.pts = {wx(x), wy(y)};
        addElem(d, e);
        return true;
    }
    if (t == "CreateSupportCmd") {
        int j = jointOrNew(j1, x, y);
        for (auto& e : d.elems)
            if (e.kind == SUPPORT && e.j1 == j) { e.sub = S.supportKind; return true; }
        Elem e;
        e.kind = SUPPORT; e.j1 = j; e.sub = S.supportKind; e.ang = 90;
        addElem(d, e);
        return true;
    }
    if (t == "CreateForceCmd" || t == "CreateVariableForceCmd" || t == "CreateDForceCmd" || t == "CreateMomentCmd") {
        Elem e;
        e.kind = t == "CreateMomentCmd" ? MOMENT : FORCE;   // a force starts where the drag starts
        e.j1 = e.kind == MOMENT ? jointOrNew(j1, x, y) : jointOrNew(j0, S.sx, S.sy);
        e.sub = t == "CreateVariableForceCmd" ? 1 : t == "CreateDForceCmd" ? 2 : 0;
        e.val = forceFactor(d.fu) * (e.kind == MOMENT ? lenFactor(d.lu) : 1);   // 1 display unit
        e.ang = S.moved ? std::atan2(S.sy - y, x - S.sx) * 180 / M_PI : 270;     // drag direction, tap: down
        addElem(d, e);
        return true;
    }
    if (t == "CreateCircularActuatorCmd") {
        Elem* tapped = elem(d, S.hit);
        int j = j1 ? j1 : tapped && (tapped->kind == BAR || tapped->kind == LACT) ? nearerEnd(*tapped, x, y) : 0;
        for (auto& e : d.elems)
            if (e.kind == BAR && (e.j1 == j || e.j2 == j)) {
                addElem(d, actuator(CACT, j, e.j1 == j ? e.j2 : e.j1));   // drives this bar's other end
                return true;
            }
        return false;
    }
    if (t == "EraseComponentCmd" && !S.moved && S.hit) {
        erase(d, S.hit);
        return true;
    }
    return false;
}

void zoomExtents() {
    double x0 = 1e300, y0 = 1e300, x1 = -1e300, y1 = -1e300;
    auto add = [&](double x, double y) { x0 = std::min(x0, x); x1 = std::max(x1, x); y0 = std::min(y0, y); y1 = std::max(y1, y); };
    for (auto& j : S.doc.joints) add(j.x, j.y);
    for (auto& e : S.doc.elems)
        for (size_t i = 0; i + 1 < e.pts.size(); i += 2) add(e.pts[i], e.pts[i + 1]);
    if (x0 > x1) { S.sc = 100; S.ox = 0; S.oy = S.vh; return; }
    double s = 1e300;
    if (x1 - x0 > 1e-9) s = std::min(s, 0.8 * S.vw / (x1 - x0));
    if (y1 - y0 > 1e-9) s = std::min(s, 0.8 * S.vh / (y1 - y0));
    if (s < 1e300) S.sc = s;
    S.ox = S.vw / 2.0 - (x0 + x1) / 2 * S.sc;
    S.oy = S.vh / 2.0 + (y0 + y1) / 2 * S.sc;
}

// ---- radial menu and value edits

void buildMenu(int id) {
    S.items.clear();
    auto add = [](const char* name, bool enabled = true, bool high = false) {
        S.items.push_back({catalog(name), enabled, high});
    };
    Elem* e = elem(S.doc, id);
    if (!id) { add("ChangeBackgroundCmd"); add("ZoomExtentsCmd"); return; }
    if (!e) { add("TracePointCmd"); add("DeleteCmd"); return; }
    switch (e->kind) {
    case BAR: add("SetLengthCmd"); add("SetAngleCmd"); add("TracePointCmd"); break;
    case CLINE: add("SetLengthCmd"); add("SetAngleCmd"); break;
    case FORCE: add("SetForceValueCmd"); add("SetForceAngleCmd"); break;
    case MOMENT: add("SetMomentValueCmd"); break;
    case SUPPORT:
        for (int k = 1; k <= (fe ? 3 : 4); k++) add(SUPPORT_CMD[k], e->sub != k, e->sub == k);
        add("SetSupportAngleCmd");
        break;
    case CACT: add("SetActuatorSpeedCmd"); break;
    case LACT: add("SetActuatorSpeedCmd"); add("SetLengthCmd"); add("TracePointCmd"); break;
    default: break;
    }
    add("DeleteCmd");
}

struct Dialog { std::string title, label; double value = 0; int prec = 0; int id = 0; };

// opens a value edit on the menu target; dialog id 0: not a value command
Dialog startEdit(const std::string& cmd, Elem* e) {
    Dialog g;
    if (!e) return g;
    Doc& d = S.doc;
    double lf = lenFactor(d.lu), ff = forceFactor(d.fu);
    const Joint *a = joint(d, e->j1), *b = joint(d, e->j2);
    bool bar = (e->kind == BAR || e->kind == CLINE || e->kind == LACT) && a && b;
    if (cmd == "SetLengthCmd" && bar) g = {"Length", "Length (" + d.lu + ")", std::hypot(b->x - a->x, b->y - a->y) / lf, d.pl};
    else if (cmd == "SetAngleCmd" && bar) g = {"Angle", "Angle (\xc2\xb0)", std::atan2(b->y - a->y, b->x - a->x) * 180 / M_PI, d.pa};
    else if (cmd == "SetForceValueCmd" && e->kind == FORCE) g = {"Force", "Force (" + d.fu + ")", e->val / ff, d.pm};
    else if ((cmd == "SetForceAngleCmd" && e->kind == FORCE) || (cmd == "SetSupportAngleCmd" && e->kind == SUPPORT))
        g = {"Angle", "Angle (\xc2\xb0)", e->ang, d.pa};
    else if (cmd == "SetMomentValueCmd" && e->kind == MOMENT) g = {"Moment", "Moment (" + momentUnit(d) + ")", e->val / ff / lf, d.pm};
    else if (cmd == "SetActuatorSpeedCmd" && e->kind == CACT) g = {"Speed", "Speed (\xc2\xb0/s)", e->val, d.pa};
    else if (cmd == "SetActuatorSpeedCmd" && e->kind == LACT) g = {"Speed", "Speed (" + d.lu + "/s)", e->val / lf, d.pl};
    else return g;
    g.id = S.editId = ++S.cmdCounter;
    S.editTarget = e->id;
    S.editCmd = cmd;
    return g;
}

// stores a dialog value (display units) on the edited element
bool applyEdit(double v) {
    Elem* e = elem(S.doc, S.editTarget);
    if (!e) return false;
    Doc& d = S.doc;
    double lf = lenFactor(d.lu), ff = forceFactor(d.fu);
    const std::string& c = S.editCmd;
    Joint *a = joint(d, e->j1), *b = joint(d, e->j2);
    if ((c == "SetLengthCmd" || c == "SetAngleCmd") && a && b) {
        double len = std::hypot(b->x - a->x, b->y - a->y), ang = std::atan2(b->y - a->y, b->x - a->x);
        if (c == "SetLengthCmd") { if (v <= 0) return false; len = v * lf; }
        else ang = v * M_PI / 180;
        b->x = a->x + len * std::cos(ang);
        b->y = a->y + len * std::sin(ang);
    } else if (c == "SetForceValueCmd") e->val = v * ff;
    else if (c == "SetForceAngleCmd" || c == "SetSupportAngleCmd") e->ang = v;
    else if (c == "SetMomentValueCmd") e->val = v * ff * lf;
    else if (c == "SetActuatorSpeedCmd") e->val = e->kind == CACT ? v : v * lf;
    else return false;
    return true;
}

// ---- play

bool playable() {
    for (auto& e : S.doc.elems) if (isActuator(e) && e.play && !e.slots.empty()) return true;
    return false;
}

void activatePlay() {
    if (!S.playActive) { S.playActive = true; S.prevTool = S.tool; }
}

void stopTimer(JNIEnv* e) {
    jobject timer, task;
    {
        Lock l(mu);
        timer = S.timer; task = S.task;
        S.timer = S.task = nullptr;
        S.taskId = 0;
    }
    if (task) { e->CallBooleanMethod(task, J.taskCancel); clear(e); e->DeleteGlobalRef(task); }
    if (timer) { e->CallVoidMethod(timer, J.timerCancel); clear(e); e->DeleteGlobalRef(timer); }
}

// a daemon java.util.Timer runs ServiceTimerTask(id) every 40 ms -> callVoidTask(id)
void startTimer(JNIEnv* e) {
    stopTimer(e);
    if (!J.timerCls || !J.taskCls) return;
    jlong id;
    {
        Lock l(mu);
        id = ++S.taskCounter;
    }
    jobject timer = e->NewObject(J.timerCls, J.timerInit, JNI_TRUE);
    clear(e);
    jobject task = timer ? e->NewObject(J.taskCls, J.taskInit, id) : nullptr;
    clear(e);
    if (task) {
        {
            Lock l(mu);
            S.timer = e->NewGlobalRef(timer);
            S.task = e->NewGlobalRef(task);
            S.taskId = id;
        }
        e->CallVoidMethod(timer, J.schedule, task, (jlong)0, (jlong)(DT * 1000));
        clear(e);
        e->DeleteLocalRef(task);
    }
    if (timer) e->DeleteLocalRef(timer);
}

void playState(JNIEnv* e, int mode, int state) { call(e, J.ui, J.playState, (jint)mode, (jint)state); }

void stopRecording(JNIEnv* e, bool cancel) {
    {
        Lock l(mu);
        if (!S.recording) return;
        S.recording = false;
        S.mode = 1;
    }
    stopTimer(e);
    call(e, J.graphics, J.movieFinish, (jint)cancel);
    playState(e, 1, 0);
}

void pausePlay(JNIEnv* e) {
    bool rec;
    {
        Lock l(mu);
        if (S.mode != 3) return;
        rec = S.recording;
    }
    if (rec) { stopRecording(e, true); return; }
    stopTimer(e);
    {
        Lock l(mu);
        S.mode = 1;
    }
    playState(e, 1, 0);
}

// jumps the play time; play becomes active (paused) unless only going home
void jump(JNIEnv* e, double t, bool activate) {
    bool paused = false;
    {
        Lock l(mu);
        if (activate && !S.playActive) { activatePlay(); S.mode = 1; paused = true; }
        S.time = std::max(0.0, t);
        t = S.time;
    }
    if (paused) playState(e, 1, 0);
    call(e, J.ui, J.playStep, t, t);
    call(e, J.ui, J.progress, t);
    render(e);
}

// the play tick, on the Timer thread
void tick(JNIEnv* e, jlong id) {
    double t;
    bool end = false, rec;
    int w, h;
    {
        Lock l(mu);
        if (id != S.taskId || S.mode != 3) return;
        double T = endTime(S.doc);
        S.time = std::min(S.time + DT, T);
        if (S.time >= T - 1e-9) { end = true; S.mode = 1; }
        t = S.time; rec = S.recording; w = S.vw; h = S.vh;
    }
    call(e, J.ui, J.playStep, t, t);
    render(e);
    if (rec) {   // a blank frame of the view size
        static jintArray frame = nullptr;
        static jsize size = 0;
        if (size != w * h) {
            if (frame) e->DeleteGlobalRef(frame);
            jintArray a = e->NewIntArray(w * h);
            clear(e);
            frame = a ? (jintArray)e->NewGlobalRef(a) : nullptr;
            size = a ? w * h : 0;
            if (a) {
                std::vector<jint> white(w * h, -1);
                e->SetIntArrayRegion(frame, 0, size, white.data());
                e->DeleteLocalRef(a);
            }
        }
        if (frame) call(e, J.graphics, J.movieFrame, frame, (jint)w, (jint)h);
    }
    if (!end) return;
    stopTimer(e);
    if (rec) call(e, J.system, J.continueMain, (jlong)JOB_FINISH_RECORDING, (jint)0);   // movieFinish on the UI thread
    else playState(e, 1, 0);
}

// ---- trajectory

bool trajectoryExists() {
    if (!joint(S.doc, S.doc.trace)) return false;
    for (auto& e : S.doc.elems) if (isActuator(e) && !e.slots.empty()) return true;
    return false;
}

// samples of the traced joint over [0, end] every DT: distance from home, path, speed, acceleration
Graph sampleTrace() {
    Graph g;
    double T = endTime(S.doc), lf = lenFactor(S.doc.lu);
    int n = (int)std::ceil(T / DT - 1e-9) + 1;
    g.type = 0;
    for (auto& e : S.doc.elems)
        if (isActuator(e) && e.play) { g.type = e.kind == LACT ? 1 : 0; break; }
    double hx = 0, hy = 0, lxp = 0, lyp = 0;
    for (int i = 0; i < n; i++) {
        double t = std::min(i * DT, T), x = 0, y = 0;
        for (auto& j : pose(S.doc, t)) if (j.id == S.doc.trace) { x = j.x; y = j.y; }
        if (i == 0) { hx = lxp = x; hy = lyp = y; }
        g.t.push_back(t);
        g.d.push_back(std::hypot(x - hx, y - hy) / lf);
        g.path.push_back((i ? g.path.back() : 0) + std::hypot(x - lxp, y - lyp) / lf);
        lxp = x; lyp = y;
    }
    auto deriv = [&g, n](const std::vector<double>& f) {
        std::vector<double> r(n, 0.0);
        for (int i = 0; i < n && n > 1; i++) {
            int a = std::max(i - 1, 0), b = std::min(i + 1, n - 1);
            double dt = g.t[b] - g.t[a];
            r[i] = dt > 0 ? (f[b] - f[a]) / dt : 0;
        }
        return r;
    };
    g.v = deriv(g.path);
    g.a = deriv(g.v);
    return g;
}

}  // namespace

// ================================================================ exports

#define EXPORT(cls, ret, name, ...) \
    extern "C" JNIEXPORT ret JNICALL Java_com_evrinex_fbd_##cls##_##name(JNIEnv* e, jobject self, ##__VA_ARGS__)
#define PS(ret, name, ...) EXPORT(services_PlatformServices, ret, name, ##__VA_ARGS__)
#define FS(ret, name, ...) EXPORT(services_FileServices, ret, name, ##__VA_ARGS__)
#define CM(ret, name, ...) EXPORT(services_CommandManager, ret, name, ##__VA_ARGS__)
#define DI(ret, name, ...) EXPORT(services_DocumentInterop, ret, name, ##__VA_ARGS__)
#define AD(ret, name, ...) EXPORT(services_ActuatorData, ret, name, ##__VA_ARGS__)
#define GD(ret, name, ...) EXPORT(services_GraphData, ret, name, ##__VA_ARGS__)
#define LOCKED(...) { Lock l(mu); return __VA_ARGS__; }
#define GR(name, ...) EXPORT(graphics_GraphicsRenderer, void, name, ##__VA_ARGS__)
#define OR(name, ...) EXPORT(graphics_FBDOffscreenRender, void, name, ##__VA_ARGS__)

extern "C" JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM* vm, void*) {
    JNIEnv* e = nullptr;
    if (vm->GetEnv((void**)&e, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass sys = e->FindClass("java/lang/System");
    jmethodID get = sys ? e->GetStaticMethodID(sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;") : nullptr;
    if (get) {
        jstring key = jstr(e, "fbd.app");
        jstring v = (jstring)e->CallStaticObjectMethod(sys, get, key);
        clear(e);
        fe = str(e, v) != "afem";
    }
    clear(e);
    return JNI_VERSION_1_6;
}

// ---------------------------------------------------------------- PlatformServices

PS(jboolean, IsFreeApp) { return JNI_TRUE; }
PS(jboolean, IsForceEffectApp) { return fe; }
// loads are ForceEffect's, kinematic drag and actuators Motion's (the toolbars that FBDTooltipManager lays out)
PS(jboolean, isCommandAvailable, jstring cmd) {
    std::string c = str(e, cmd);
    if (c == "CreateForceCmd") return fe;
    return c == "KinematicDragCmd" || c == "CreateCircularActuatorCmd" ? !fe : JNI_TRUE;
}

PS(void, nativeInit, jobject settings, jobject files, jobject graphics, jobject platform, jobject ui, jobject system) {
    bool ok = true;
    auto ref = [e](jobject& slot, jobject o) {
        if (slot) e->DeleteGlobalRef(slot);
        slot = o ? e->NewGlobalRef(o) : nullptr;
    };
    ref(J.settings, settings); ref(J.files, files); ref(J.graphics, graphics);
    ref(J.platform, platform); ref(J.ui, ui); ref(J.system, system);
    auto cls = [&](jclass& slot, const char* name) {
        if (slot) return;
        jclass c = e->FindClass(name);
        if (!c) { clear(e); ok = false; return; }
        slot = (jclass)e->NewGlobalRef(c);
        e->DeleteLocalRef(c);
    };
    cls(J.actsCls, "com/evrinex/fbd/services/ActuatorsData");
    cls(J.actCls, "com/evrinex/fbd/services/ActuatorData");
    cls(J.graphCls, "com/evrinex/fbd/services/GraphData");
    cls(J.taskCls, "com/evrinex/fbd/services/ServiceTimerTask");
    cls(J.timerCls, "java/util/Timer");
    std::vector<jobject> locals;
    auto of = [&](jobject o) -> jclass {
        if (!o) { ok = false; return nullptr; }
        jclass c = e->GetObjectClass(o);
        locals.push_back(c);
        return c;
    };
    auto M = [&](jclass c, const char* n, const char* s) -> jmethodID {
        jmethodID m = c ? e->GetMethodID(c, n, s) : nullptr;
        if (!m) { clear(e); ok = false; }
        return m;
    };
    auto F = [&](jclass c, const char* n, const char* s) -> jfieldID {
        jfieldID f = c ? e->GetFieldID(c, n, s) : nullptr;
        if (!f) { clear(e); ok = false; }
        return f;
    };
    jclass u = of(ui), g = of(graphics), sy = of(system), fi = of(files), st = of(settings);
    J.popup = M(u, "ShowPopupMenu", "(III)V");
    J.choosePicture = M(u, "StartChoosePicture", "()V");
    J.balance = M(u, "SetStaticBalance", "(SZ)V");
    J.valueDialog = M(u, "StartChangeValueDialog", "(Ljava/lang/String;Ljava/lang/String;DII)V");
    J.countChanged = M(u, "OnChangeDesignElementCount", "()V");
    J.selChanged = M(u, "SelectionChanged", "(Z)V");
    J.playState = M(u, "OnChangePlayCmdState", "(II)V");
    J.playStep = M(u, "OnPlayCmdStep", "(DD)V");
    J.progress = M(u, "OnTimePanelProgressAdjust", "(D)V");
    J.preCreate = M(u, "OnPreCreateDocument", "()V");
    J.zoomShow = M(u, "ZoomViewShow", "(Z)V");
    J.zoomUpdate = M(u, "ZoomViewUpdate", "([I)V");
    J.render = M(g, "renderView", "()V");
    J.movieStart = M(g, "movieStart", "(Ljava/lang/String;III)V");
    J.movieFrame = M(g, "movieAddFrame", "([III)V");
    J.movieFinish = M(g, "movieFinish", "(Z)V");
    J.continueMain = M(sy, "ContinueOnMainThreadForCmd", "(JI)V");
    J.appDir = M(fi, "getApplicationDirPath", "()Ljava/lang/String;");
    J.linPrec = M(st, "getLinearPrecision", "()I");
    J.angPrec = M(st, "getAngularPrecision", "()I");
    J.forcePrec = M(st, "getForcePrecision", "()I");
    J.trailing = M(st, "getTrailingZeros", "()Z");
    J.imperial = M(st, "isImperialSelected", "()Z");
    J.showUnits = M(st, "isShowUnitSelected", "()Z");
    J.lenUnit = M(st, "getLengthTypeSelected", "()Ljava/lang/String;");
    J.forceUnit = M(st, "getForceTypeSelected", "()Ljava/lang/String;");
    J.actsInit = M(J.actsCls, "<init>", "()V");
    J.addActuator = M(J.actsCls, "addActuator", "(Lcom/evrinex/fbd/services/ActuatorData;)V");
    J.actInit = M(J.actCls, "<init>", "(J)V");
    J.addSlot = M(J.actCls, "AddTimeSlot", "(DDZ)V");
    J.graphInit = M(J.graphCls, "<init>", "(J)V");
    J.taskInit = M(J.taskCls, "<init>", "(J)V");
    J.taskCancel = M(J.taskCls, "cancel", "()Z");
    J.timerInit = M(J.timerCls, "<init>", "(Z)V");
    J.schedule = M(J.timerCls, "scheduleAtFixedRate", "(Ljava/util/TimerTask;JJ)V");
    J.timerCancel = M(J.timerCls, "cancel", "()V");
    J.actNative = F(J.actCls, "mNativeObject", "J");
    J.actIndex = F(J.actCls, "mActuatorIndex", "J");
    J.actObjId = F(J.actCls, "mObjId", "J");
    J.actCircular = F(J.actCls, "mbIsCircular", "Z");
    J.actSelected = F(J.actCls, "mbIsSelected", "Z");
    J.actPlay = F(J.actCls, "mbPlayEnabled", "Z");
    J.graphNative = F(J.graphCls, "mNativeObject", "J");
    J.gBitmap = F(J.graphCls, "bitmap", "[B");
    J.gBmpW = F(J.graphCls, "bitmapWidth", "D");
    J.gBmpH = F(J.graphCls, "bitmapHeight", "D");
    J.gOffX = F(J.graphCls, "startPtOffsetX", "D");
    J.gOffY = F(J.graphCls, "startPtOffsetY", "D");
    J.gW = F(J.graphCls, "graphWidth", "D");
    J.gH = F(J.graphCls, "graphHeight", "D");
    J.gZeroY = F(J.graphCls, "graphZeroOffsetY", "D");
    J.gAttached = F(J.graphCls, "isAttached", "Z");
    J.gXMin = F(J.graphCls, "graphDataXMin", "D");
    J.gXMax = F(J.graphCls, "graphDataXMax", "D");
    J.gYMin = F(J.graphCls, "graphDataYMin", "D");
    J.gYMax = F(J.graphCls, "graphDataYMax", "D");
    for (jobject c : locals) if (c) e->DeleteLocalRef(c);
    J.resolved = ok && J.platform;
    Lock l(mu);
    if (S.hist.empty()) noDocument();
}

PS(jstring, nativeGetNewDocumentFile, jstring) {
    std::string docs = docsDir(e);
    Lock l(mu);
    return jstr(e, docs.empty() ? "" : newName(docs));
}

PS(jstring, nativeCopyToDocuments, jstring src, jstring dst, jboolean) {
    return jstr(e, copyDoc(docsDir(e), str(e, src), str(e, dst)));
}

PS(void, nativeGeneratePreview, jboolean, jstring, jstring preview, jint w, jint h) {
    writeFile(str(e, preview), blankBmp(w, h));
}

PS(jbyteArray, nativeGetPreview, jboolean landscape, jstring doc) {
    std::string data;
    if (!readFile(previewName(str(e, doc), landscape), data))
        data = landscape ? blankBmp(1024, 768) : blankBmp(768, 1024);
    jbyteArray a = e->NewByteArray((jsize)data.size());
    if (a) e->SetByteArrayRegion(a, 0, (jsize)data.size(), (const jbyte*)data.data());
    return a;
}

PS(void, nativeReleasePreviewResources) {}

PS(jstring, nativeGetLatestExistingTempFileName, jstring base, jstring extension) {
    std::string docs = docsDir(e), b = str(e, base), x = "." + str(e, extension), best;
    time_t newest = 0;
    for (auto& f : listDir(docs + "/temp")) {
        std::string n = f.substr(f.rfind('/') + 1);
        struct stat st;
        if (n.rfind(b, 0) == 0 && n.size() >= x.size() && n.compare(n.size() - x.size(), x.size(), x) == 0 &&
            stat(f.c_str(), &st) == 0 && (best.empty() || st.st_mtime > newest)) {
            best = f;
            newest = st.st_mtime;
        }
    }
    return jstr(e, docs.empty() ? "" : best);
}

// ---------------------------------------------------------------- FileServices

FS(jstring, GetAppExtension__) { return jstr(e, ext()); }
FS(jstring, GetAppExtension__I, jint type) { return jstr(e, type == 0 ? "afe" : type == 1 ? "afem" : ext()); }
FS(jstring, GetAppMimeType, jint type) {
    return jstr(e, type == 1 || (type != 0 && !fe) ? "application/x-forceeffect-motion" : "application/x-forceeffect");
}
FS(jstring, getDocumentsDirectory) {
    std::string d = docsDir(e);
    if (!d.empty()) mkdirs(d);
    return jstr(e, d);
}
FS(jboolean, IsMotionSampleInFE, jstring path) {
    Doc d;
    std::string p = str(e, path);
    return fe && !p.empty() && docFor(p, d) && d.msample;
}
FS(jboolean, IsSampleDocument, jstring path) {
    Doc d;
    std::string p = str(e, path);
    return !p.empty() && docFor(p, d) && d.sample;
}
FS(jstring, GetTempFileName, jstring prefix, jstring extension) {
    std::string docs = docsDir(e);
    if (docs.empty()) return jstr(e, "");
    std::string dir = docs + "/temp", p = str(e, prefix), x = str(e, extension), f;
    mkdirs(dir);
    for (int n = 1; f.empty() || exists(f); n++) f = dir + "/" + p + "-" + std::to_string(n) + "." + x;
    return jstr(e, f);
}
FS(jchar, GetPathDelimiter) { return '/'; }

// ---------------------------------------------------------------- small ones

EXPORT(services_ServiceTimerTask, void, callVoidTask, jlong id) { tick(e, id); }
EXPORT(services_UnitTest, jboolean, nativeTestServices) {
    return J.resolved && J.settings && J.files && J.graphics && J.ui && J.system;
}
EXPORT(services_GraphicsServices, jboolean, FlipBitmapVertically, jobject) { return JNI_TRUE; }

GR(init) {}
GR(clearTextManager) {}
GR(render) {}
GR(renderPreview) {}
GR(clearSceneMeshLibrary) {}
GR(resize, jint w, jint h) {
    Lock l(mu);
    if (w <= 0 || h <= 0) return;
    if (!S.viewSet) S.oy += h - S.vh;   // keep the world origin at the bottom-left
    S.vw = w; S.vh = h; S.viewSet = true;
}
OR(nativeInit) {}
OR(nativeResize, jint, jint) {}
OR(nativeClearTextureManager) {}
OR(nativeRender, jint, jint) {}

// ---------------------------------------------------------------- CommandManager: touches

CM(void, TouchStart, jlong x, jlong y) {
    Lock l(mu);
    if (S.playActive) return;
    S.down = true; S.moved = false;
    S.sx = S.lx = x; S.sy = S.ly = y;
    S.hit = hitTest(x, y);
    S.stroke = {wx(x), wy(y)};
}

CM(void, TouchMove, jlong x, jlong y) {
    bool show, pan;
    {
        Lock l(mu);
        if (!S.down || (!S.moved && std::hypot(x - S.sx, y - S.sy) < SLOP)) return;
        S.moved = true;
        pan = drag(x, y);
        show = !pan && !S.zoom;
        if (show) S.zoom = true;
    }
    render(e);
    // the magnifier follows a finger that draws or drags; nothing is rendered here, so its picture is blank
    if (show) call(e, J.ui, J.zoomShow, (jint)JNI_TRUE);
    if (!pan) call(e, J.ui, J.zoomUpdate, (jobject)nullptr);
}

CM(void, TouchEnd, jlong x, jlong y) {
    bool zoom;
    {
        Lock l(mu);
        zoom = S.zoom;
        S.zoom = false;
    }
    if (zoom) call(e, J.ui, J.zoomShow, (jint)JNI_FALSE);
    Post p;
    {
        Lock l(mu);
        if (!S.down) return;
        S.down = false;
        if (S.moved || std::hypot(x - S.sx, y - S.sy) >= SLOP) { S.moved = true; drag(x, y); }
        if (finish(x, y, p)) {
            bool sel = p.sel;
            p = commit();
            p.sel |= sel;
        }
        p.render = true;
    }
    fire(e, p);
}

CM(void, TouchDoubleTap, jlong, jlong) {
    {
        Lock l(mu);
        S.down = false;
        zoomExtents();
    }
    render(e);
}

CM(void, ZoomExtentsCmd) {
    {
        Lock l(mu);
        zoomExtents();
    }
    render(e);
}

CM(void, TouchZoomPan, jdouble scale, jint state, jlong x, jlong y) {
    {
        Lock l(mu);
        if (state == 0) { S.z0 = S.sc; S.zx = wx(x); S.zy = wy(y); S.down = false; }
        else {
            S.sc = std::clamp(S.z0 * scale, 1e-3, 1e7);
            S.ox = x - S.zx * S.sc;   // the world point under the fingers' midpoint follows it
            S.oy = y + S.zy * S.sc;
        }
    }
    render(e);
}

CM(void, LongPress, jlong x, jlong y) {
    Post p;
    {
        Lock l(mu);
        S.down = false;   // the finger's TouchEnd must not also act as a tap
        int id = hitTest(x, y);
        Elem* el = elem(S.doc, id);
        S.menuTarget = id;
        S.menuJoint = !el ? id : atJoint(*el) ? el->j1 : nearerEnd(*el, x, y);
        buildMenu(id);
        setSel(id ? std::set<int>{id} : std::set<int>{}, p);
    }
    fire(e, p);
    call(e, J.ui, J.popup, (jint)x, (jint)y, (jint)1);
}

// ---------------------------------------------------------------- CommandManager: radial menu

namespace {
const MenuItem* menuItem(int i) {
    return i >= 0 && i < (int)S.items.size() ? &S.items[i] : nullptr;
}
}  // namespace

CM(jstring, GetCmdIconNameByItem, jint i) {
    Lock l(mu);
    auto m = menuItem(i);
    return jstr(e, m ? m->item->icon : "");
}
CM(jstring, GetCmdNameByItem, jint i) {
    Lock l(mu);
    auto m = menuItem(i);
    return jstr(e, m ? m->item->name : "");
}
CM(jboolean, GetCmdEnabledByItem, jint i) {
    Lock l(mu);
    auto m = menuItem(i);
    return m && m->enabled;
}
CM(jboolean, GetCmdHighlightByItem, jint i) {
    Lock l(mu);
    auto m = menuItem(i);
    return m && m->highlight;
}
CM(jint, GetAvailableCmdsCount) LOCKED((jint)S.items.size())
CM(jstring, GetCmdHelpIDByCmdName, jstring name) {
    auto c = catalog(str(e, name));
    return jstr(e, c ? c->help : "");
}

CM(void, ExcuteCmdByName, jstring jname) {
    std::string name = str(e, jname);
    Post p;
    Dialog g;
    bool choose = false;
    {
        Lock l(mu);
        int t = S.menuTarget;
        Elem* el = elem(S.doc, t);
        if (name == "DeleteCmd" && has(t)) { erase(S.doc, t); p = commit(); }
        else if (name == "TracePointCmd" && joint(S.doc, S.menuJoint)) {
            S.doc.trace = S.doc.trace == S.menuJoint ? -1 : S.menuJoint;
            p = commit();
        } else if (name == "ChangeBackgroundCmd") choose = true;
        else if (name == "ZoomExtentsCmd") { zoomExtents(); p.render = true; }
        else if (supportKind(name) && el && el->kind == SUPPORT) {
            el->sub = supportKind(name);
            p = commit();
        } else g = startEdit(name, el);
    }
    fire(e, p);
    if (choose) call(e, J.ui, J.choosePicture);
    if (g.id) {
        jstring a = jstr(e, g.title), b = jstr(e, g.label);
        call(e, J.ui, J.valueDialog, a, b, g.value, (jint)g.prec, (jint)g.id);
        e->DeleteLocalRef(a);
        e->DeleteLocalRef(b);
    }
}

CM(void, ChangeDoubleValueCmdCancel) {
    Lock l(mu);
    S.editId = 0;
}

CM(void, ChangeDoubleValueCmdEnd, jint id, jdouble v) {
    Post p;
    {
        Lock l(mu);
        if (!S.editId || id != S.editId) return;
        S.editId = 0;
        if (!applyEdit(v)) return;
        p = commit();
    }
    fire(e, p);
}

// ---------------------------------------------------------------- CommandManager: undo, document

CM(void, UndoCmd) {
    Post p;
    {
        Lock l(mu);
        if (S.pos == 0) return;
        p = restore(S.hist[--S.pos]);
    }
    fire(e, p);
}

CM(void, RedoCmd) {
    Post p;
    {
        Lock l(mu);
        if (S.pos + 1 >= S.hist.size()) return;
        p = restore(S.hist[++S.pos]);
    }
    fire(e, p);
}

CM(void, UndoAll) {   // back to the state at load, new or save, as one more undoable step
    Post p;
    {
        Lock l(mu);
        parse(S.baseline, S.doc);
        p = commit();
    }
    fire(e, p);
}

namespace {
void createNew(JNIEnv* e, bool imperial, bool visible, const std::string& lu, const std::string& fu, bool preCreate) {
    if (preCreate) call(e, J.ui, J.preCreate);
    stopTimer(e);
    Doc d = newDoc(imperial, visible, lu, fu, callInt(e, J.settings, J.linPrec, 3), callInt(e, J.settings, J.angPrec, 3),
                   callInt(e, J.settings, J.forcePrec, 3), callBool(e, J.settings, J.trailing, false));
    Post p;
    {
        Lock l(mu);
        p = reset(d, "");
        p.sel = true;
    }
    fire(e, p);
}
}  // namespace

CM(void, CreateNewDocumentCmd, jboolean imperial, jboolean visible, jstring lu, jstring fu) {
    createNew(e, imperial, visible, str(e, lu), str(e, fu), true);
}

CM(jstring, GetReportFileFullName, jboolean, jboolean) LOCKED(jstr(e, report(S.doc, S.path.empty() ? "Untitled" : baseName(S.path), dof(S.doc))))

// the Java side passes (path, imageW, imageH, viewLeft, viewTop, viewRight, viewBottom) and deletes a
// picked temp file right after: the stand-in keeps its own copy under <docs>/bg/
CM(void, SetBackgroundPicture, jstring path, jint w, jint h, jint l0, jint t0, jint r0, jint b0) {
    std::string copy = copyToBg(docsDir(e), str(e, path));
    if (copy.empty()) return;
    Post p;
    {
        Lock l(mu);
        Doc& d = S.doc;
        d.bgKind = 1;
        d.bgFile = copy;
        int v[6] = {w, h, l0, t0, r0, b0};
        std::copy(v, v + 6, d.bg);
        S.bgVisible = true;
        p = commit();
    }
    fire(e, p);
}

CM(void, SetBackgroundEngineeringPaper) {
    Post p;
    {
        Lock l(mu);
        S.doc.bgKind = 2;
        S.doc.bgFile.clear();
        S.bgVisible = true;
        p = commit();
    }
    fire(e, p);
}

namespace {
void showBackground(JNIEnv* e, bool show) {
    {
        Lock l(mu);
        S.bgVisible = show;
    }
    render(e);
}
}  // namespace

CM(void, ShowPictureCmd) { showBackground(e, true); }
CM(void, HidePictureCmd) { showBackground(e, false); }
CM(void, SelectPictureCmd) { call(e, J.ui, J.choosePicture); }

// ---------------------------------------------------------------- CommandManager: play and record

CM(jboolean, GetRecordingMode) LOCKED(S.recording)

CM(void, StartRecording) {
    std::string docs = docsDir(e), path;
    int w, h;
    {
        Lock l(mu);
        if (S.recording || !playable() || endTime(S.doc) <= 0) return;
        // Java records to <path without extension>.temp, then moves it to <its folder>/videos/
        path = S.path.empty() ? docs + "/animation." + ext() : S.path;
        S.recording = true;
        activatePlay();
        S.time = 0;
        S.mode = 3;
        w = S.vw; h = S.vh;
    }
    jstring jp = jstr(e, path);
    call(e, J.graphics, J.movieStart, jp, (jint)w, (jint)h, (jint)25);
    e->DeleteLocalRef(jp);
    playState(e, 3, 1);
    startTimer(e);
}

CM(void, StopRecording, jboolean cancel) { stopRecording(e, cancel); }

CM(jboolean, PlayCmd) {
    Lock l(mu);
    activatePlay();
    return playable();
}

CM(void, PlayCmdStopMode, jboolean) {
    bool rec;
    {
        Lock l(mu);
        if (!S.playActive) return;
        rec = S.recording;
        S.recording = false;
        S.mode = 0;
        S.time = 0;
        S.playActive = false;
        S.tool = S.prevTool;
    }
    stopTimer(e);
    if (rec) call(e, J.graphics, J.movieFinish, (jint)JNI_FALSE);   // stopping keeps the video
    playState(e, 0, 0);
    call(e, J.ui, J.playStep, 0.0, 0.0);
    call(e, J.ui, J.progress, 0.0);
    render(e);
}

CM(void, PlayCmdPauseMode, jboolean) { pausePlay(e); }

CM(void, PlayCmdPlayMode) {   // one button: play, or pause while playing
    bool playing;
    {
        Lock l(mu);
        playing = S.mode == 3;
        if (!playing) {
            double T = endTime(S.doc);
            if (T <= 0 || !playable()) return;
            if (S.time >= T - 1e-9) S.time = 0;
            activatePlay();
            S.mode = 3;
        }
    }
    if (playing) return pausePlay(e);
    playState(e, 3, 0);
    startTimer(e);
}

CM(void, PlayCmdNextMode) {
    double t;
    {
        Lock l(mu);
        auto b = boundaries(S.doc);
        auto it = std::upper_bound(b.begin(), b.end(), S.time + 1e-9);
        t = it == b.end() ? endTime(S.doc) : *it;
    }
    jump(e, t, true);
}

CM(void, PlayCmdPrevMode) {
    double t;
    {
        Lock l(mu);
        auto b = boundaries(S.doc);
        auto it = std::lower_bound(b.begin(), b.end(), S.time - 1e-9);
        t = it == b.begin() ? 0 : *(it - 1);
    }
    jump(e, t, true);
}

CM(void, PlayToTimeCmd, jdouble t) { jump(e, t, true); }
CM(void, HomePositionCmd) { jump(e, 0, false); }

CM(void, PlayFirstActuator) {
    {
        Lock l(mu);
        for (auto& a : S.doc.elems)
            if (isActuator(a)) { S.sel = {a.id}; break; }
    }
    Java_com_evrinex_fbd_services_CommandManager_PlayCmdPlayMode(e, self);
}

CM(void, OnStartedNewThread, jlong) {}

CM(void, OnContinueOnMainThread, jlong job) {   // UI thread
    if (job != JOB_FINISH_RECORDING) return;
    {
        Lock l(mu);
        if (!S.recording) return;
        S.recording = false;
    }
    call(e, J.graphics, J.movieFinish, (jint)JNI_FALSE);
    playState(e, 1, 0);
}

CM(jint, GetPlayCmdMode) LOCKED(S.mode)

// ---------------------------------------------------------------- CommandManager: tools

namespace {
void setTool(const char* name) {
    Lock l(mu);
    S.tool = name;
    S.down = false;
}
}  // namespace

CM(void, CreateComponentCmd) { setTool("CreateComponentCmd"); }
CM(void, CreateSplineCmd) { setTool("CreateSplineCmd"); }
CM(void, IdleCmd) { setTool("IdleCmd"); }
CM(jboolean, IsIdleActive) LOCKED(S.tool == "IdleCmd")
CM(void, ChangeKinematicModeCmd, jboolean on) {
    Lock l(mu);
    S.kin = on;
    setTool(on ? "KinematicDragCmd" : "SelectCmd");
}
CM(void, EraseComponentCmd) { setTool("EraseComponentCmd"); }
CM(void, SetSupportType, jint k) {
    Lock l(mu);
    S.supportKind = std::clamp((int)k, 1, 4);
}
CM(void, CreateSupportCmd) {
    setTool("CreateSupportCmd");
    Lock l(mu);
    S.supportKind = 1;
}
CM(void, CreateDForceCmd) { setTool("CreateDForceCmd"); }
CM(void, CreateLinearActuatorCmd) { setTool("CreateLinearActuatorCmd"); }
CM(void, CreateCircularActuatorCmd) { setTool("CreateCircularActuatorCmd"); }
CM(void, CreateMomentCmd) { setTool("CreateMomentCmd"); }
CM(void, CreateForceCmd) { setTool("CreateForceCmd"); }
CM(void, CreateGearBoxCmd) { setTool("CreateGearBoxCmd"); }
CM(void, CreateVariableForceCmd) { setTool("CreateVariableForceCmd"); }
CM(void, CreateConstructionLinesCmd) { setTool("CreateConstructionLinesCmd"); }

CM(void, DeleteComponentCmd) {
    Post p;
    {
        Lock l(mu);
        if (S.sel.empty()) return;
        for (int id : S.sel) erase(S.doc, id);
        p = commit();
    }
    fire(e, p);
}

CM(void, CancelActiveCommand) {
    Lock l(mu);
    if (S.down && S.moved) parse(S.hist[S.pos], S.doc);   // drop an unfinished drag
    S.down = false;
    S.editId = 0;
    if (!S.playActive) S.tool = S.kin ? "KinematicDragCmd" : "SelectCmd";
}

CM(jstring, GetActiveCommandName) LOCKED(jstr(e, S.playActive ? "PlayCmd" : S.tool))

// ---------------------------------------------------------------- DocumentInterop: files

DI(jstring, CurrentDocumentPath) LOCKED(jstr(e, S.path))
DI(jint, CurrentDocumentIdx) LOCKED(S.docIdx)
DI(void, SetDocumentIdx, jint idx) {
    Lock l(mu);
    S.docIdx = std::max(0, (int)idx);
}

DI(void, LoadDocument, jstring jpath) {   // background thread: no SelectionChanged
    std::string path = str(e, jpath);
    stopTimer(e);
    Doc d;
    bool ok = loadDoc(path, d);
    Post p;
    {
        Lock l(mu);
        p = ok ? reset(d, path) : noDocument();
    }
    fire(e, p);
}

namespace {
// writes the open document; a new or sample document gets a new name. Returns the path.
std::string save(JNIEnv* e, bool close) {
    std::string docs = docsDir(e), path;
    Post p;
    {
        Lock l(mu);
        Doc& d = S.doc;
        if (S.path.empty() || d.sample || d.msample) {
            if (docs.empty()) return "";
            S.path = newName(docs);
            d.sample = d.msample = false;
            for (auto& h : S.hist) {   // the copy is no sample, whatever undo brings back
                Doc t;
                parse(h, t);
                t.sample = t.msample = false;
                h = serialize(t);
            }
        }
        std::string text = serialize(d);
        if (!writeFile(S.path, text)) return "";
        path = S.path;
        S.baseline = text;
        if (close) noDocument();   // no callbacks: the editor is gone
        p.dropAutosave = true;
    }
    unlink(previewName(path, true).c_str());   // the gallery makes fresh previews
    unlink(previewName(path, false).c_str());
    fire(e, p);
    return path;
}
}  // namespace

DI(void, SaveDocument) { save(e, false); }
DI(jstring, CloseDocument) { return jstr(e, save(e, true)); }

DI(jboolean, NeedSaveDocument) LOCKED(serialize(S.doc) != S.baseline)

DI(void, NewDocument) {
    createNew(e, callBool(e, J.settings, J.imperial, false), callBool(e, J.settings, J.showUnits, true),
              callStr(e, J.settings, J.lenUnit), callStr(e, J.settings, J.forceUnit), false);
}

DI(void, DeleteDocument, jstring jpath) {
    std::string path = str(e, jpath), docs = docsDir(e);
    Doc d;
    bool parsed = loadDoc(path, d);
    unlink(path.c_str());
    unlink((path + ".tmp").c_str());
    if (parsed && !d.bgFile.empty() && !docs.empty() && d.bgFile.rfind(docs + "/bg/", 0) == 0) {
        bool used = false;   // a duplicate may share the picture
        for (auto& f : listDir(docs)) {
            Doc o;
            used = used || (extOf(f) == ext() && loadDoc(f, o) && o.bgFile == d.bgFile);
        }
        if (!used) unlink(d.bgFile.c_str());
    }
    Lock l(mu);
    if (!path.empty() && path == S.path) noDocument();
}

DI(jstring, DuplicateDocument, jstring src) { return jstr(e, copyDoc(docsDir(e), str(e, src), "")); }

// the file handed over is unpacked (copied) into the documents, with the app's extension:
// a stand-in document is rewritten as a diagram of its own, anything else is copied as it is;
// a file that cannot be read gives ""
DI(jstring, UnpackToDocuments, jstring src, jstring dst) {
    std::string to = str(e, dst), x = extOf(to);
    if (!to.empty() && x != ext()) to = to.substr(0, to.size() - (x.empty() ? 0 : x.size() + 1)) + "." + ext();
    return jstr(e, copyDoc(docsDir(e), str(e, src), to, true));
}

// 1 ok, -1 not a stand-in document (or unreadable), 0 a stand-in document of a newer format
DI(jint, PrepareStartingDocFile, jstring path) {
    std::string t;
    Doc d;
    if (!readFile(str(e, path), t)) return -1;
    if (parse(t, d)) return 1;
    return t.compare(0, 11, "FBDSTANDIN ") == 0 ? 0 : -1;
}

namespace {
std::string exportFile(JNIEnv* e, const std::string& name, const std::string& data) {
    std::string docs = docsDir(e);
    if (docs.empty()) return "";
    mkdirs(docs + "/lastExport");
    std::string f = docs + "/lastExport/" + name;
    return writeFile(f, data) ? f : "";
}

std::string exportDoc(JNIEnv* e, jstring jpath, const char* kind) {
    std::string path = str(e, jpath);
    Doc d;
    if (!docFor(path, d)) return "";
    std::string base = path.empty() ? "Untitled" : baseName(path);
    if (!strcmp(kind, "dxf")) return exportFile(e, base + ".dxf", dxf(d));
    d.kind = kind;
    d.sample = d.msample = false;
    return exportFile(e, base + "." + kind, serialize(d));
}
}  // namespace

DI(jstring, ExportAsFE, jstring path) { return jstr(e, exportDoc(e, path, "afe")); }
DI(jstring, ExportAsDXF, jstring path) { return jstr(e, exportDoc(e, path, "dxf")); }
DI(jstring, ExportAsDefault, jstring path) { return jstr(e, exportDoc(e, path, ext())); }

DI(jstring, ExportAsCurrent, jstring jname) {   // "diagram." -> <docs>/lastExport/diagram.<ext>
    std::string name = str(e, jname), text;
    if (name.empty()) name = "diagram.";
    if (name.back() == '.') name += ext();
    {
        Lock l(mu);
        text = serialize(S.doc);
    }
    if (name.find('/') != std::string::npos) return jstr(e, writeFile(name, text) ? name : "");
    return jstr(e, exportFile(e, name, text));
}

// ---------------------------------------------------------------- DocumentInterop: state

DI(void, SetDocumentSetting, jboolean imperial, jboolean visible, jstring lu, jstring fu, jint pForce, jint pLinear,
   jint pAngular, jboolean tz) {
    // both callers pass (imperial, unitsVisible, length, force, force-, linear-, angular precision, trailingZeros)
    std::string l0 = str(e, lu), f0 = str(e, fu);
    Post p;
    {
        Lock l(mu);
        Doc& d = S.doc;
        d.imperial = imperial;
        d.unitsVisible = visible;
        if (validLength(imperial, l0)) d.lu = l0;
        else if (!validLength(imperial, d.lu)) d.lu = imperial ? "in" : "m";
        if (validForce(imperial, f0)) d.fu = f0;
        else if (!validForce(imperial, d.fu)) d.fu = imperial ? "lb" : "kN";
        d.pm = std::clamp((int)pForce, 0, 4);
        d.pl = std::clamp((int)pLinear, 0, 4);
        d.pa = std::clamp((int)pAngular, 0, 4);
        d.tz = tz;
        p = commit();
    }
    fire(e, p);
}

DI(jboolean, Empty) LOCKED(S.doc.joints.empty() && S.doc.elems.empty())
DI(jboolean, IsMovieValid) LOCKED(S.doc.videoValid)

namespace {
template <class F> void change(JNIEnv* e, F f) {
    Post p;
    {
        Lock l(mu);
        f(S.doc);
        p = commit();
    }
    fire(e, p);
}
}  // namespace

DI(void, MovieIsValid, jboolean v) { change(e, [v](Doc& d) { d.videoValid = v; }); }
DI(void, SetActiveVideoPath, jstring path) {
    std::string p = str(e, path);
    change(e, [&p](Doc& d) { d.video = p; });
}
DI(jstring, GetActiveVideoPath) LOCKED(jstr(e, S.doc.video))
DI(jstring, GetActiveVideoPathOfDocument, jstring path) {
    Doc d;
    std::string p = str(e, path);
    return jstr(e, !p.empty() && docFor(p, d) ? d.video : "");
}
DI(jboolean, HasBackground) LOCKED(S.doc.bgKind != 0)
DI(void, RemoveBackgroundPicture) {
    change(e, [](Doc& d) { d.bgKind = 0; d.bgFile.clear(); std::fill(d.bg, d.bg + 6, 0); });
}
DI(void, HideBackground) { showBackground(e, false); }
DI(jboolean, IsBackgroundActive) LOCKED(S.doc.bgKind != 0 && S.bgVisible)
DI(jshort, GetDOF) LOCKED((jshort)dof(S.doc))
DI(jint, IsKinematicMode) LOCKED(S.kin ? 1 : 0)
DI(jint, IsImperial) {   // the index in the units list: 0 imperial, 1 metric
    Lock l(mu);
    return S.doc.imperial ? 0 : 1;
}
DI(jboolean, GetTrailingZeros) LOCKED(S.doc.tz)
DI(jshort, GetSolverStability) { return 0; }   // there is no solver to fail
DI(jint, UnitsVisible) LOCKED(S.doc.unitsVisible ? 1 : 0)
DI(jstring, GetLengthUnit) LOCKED(jstr(e, S.doc.lu))
DI(jstring, GetForceUnit) LOCKED(jstr(e, S.doc.fu))
DI(jstring, GetMomentUnit) LOCKED(jstr(e, momentUnit(S.doc)))
DI(jint, GetPrecisionLinear) LOCKED(S.doc.pl)
DI(jint, GetPrecisionAngular) LOCKED(S.doc.pa)
DI(jint, GetPrecisionMagnitude) LOCKED(S.doc.pm)
DI(jdouble, GetCurrentPlayTime) LOCKED(S.time)
DI(jboolean, ZoomDocForDevice) {
    Lock l(mu);
    zoomExtents();
    return JNI_TRUE;
}

// ---------------------------------------------------------------- DocumentInterop: actuators, trajectory

DI(void, selectActuator, jlong id) {
    Post p;
    {
        Lock l(mu);
        Elem* a = elem(S.doc, (int)id);
        if (!a || !isActuator(*a)) return;
        setSel({a->id}, p);
        p.render = true;
    }
    fire(e, p);
}

DI(jobject, nativeGetActuators) {
    struct A { int id; bool circ, sel, play; std::vector<Slot> slots; };
    std::vector<A> list;
    {
        Lock l(mu);
        for (auto& a : S.doc.elems)
            if (isActuator(a)) list.push_back({a.id, a.kind == CACT, S.sel.count(a.id) > 0, a.play, a.slots});
    }
    if (!J.actsCls || !J.actCls) return nullptr;
    jobject all = e->NewObject(J.actsCls, J.actsInit);
    clear(e);
    for (size_t i = 0; all && i < list.size(); i++) {
        jobject a = e->NewObject(J.actCls, J.actInit, (jlong)list[i].id);
        clear(e);
        if (!a) continue;
        e->SetLongField(a, J.actIndex, (jlong)(i + 1));
        e->SetLongField(a, J.actObjId, (jlong)list[i].id);
        e->SetBooleanField(a, J.actCircular, list[i].circ);
        e->SetBooleanField(a, J.actSelected, list[i].sel);
        e->SetBooleanField(a, J.actPlay, list[i].play);
        for (auto& s : list[i].slots) call(e, a, J.addSlot, s.s, s.e, (jint)s.fwd);
        call(e, all, J.addActuator, a);
        e->DeleteLocalRef(a);
    }
    return all;
}

DI(jintArray, getActuatorIndexArray) {
    std::vector<jint> idx;
    {
        Lock l(mu);
        for (auto& a : S.doc.elems) if (isActuator(a)) idx.push_back((jint)idx.size() + 1);
    }
    jintArray r = e->NewIntArray((jsize)idx.size());
    if (r) e->SetIntArrayRegion(r, 0, (jsize)idx.size(), idx.data());
    return r;
}

DI(jint, getCountOfActuators) LOCKED((jint)std::count_if(S.doc.elems.begin(), S.doc.elems.end(), isActuator))
DI(jboolean, IsActuatorSelected) {
    Lock l(mu);
    for (int id : S.sel)
        if (Elem* a = elem(S.doc, id)) if (isActuator(*a)) return JNI_TRUE;
    return JNI_FALSE;
}
DI(jboolean, IsMultiSelection) LOCKED(S.sel.size() > 1)
DI(jboolean, IsTrajectorySelected) LOCKED(S.doc.trace >= 0 && S.sel.count(S.doc.trace) > 0)
DI(jstring, relatedTrajectoryElementName) {
    Lock l(mu);
    for (size_t i = 0; i < S.doc.joints.size(); i++)
        if (S.doc.joints[i].id == S.doc.trace) return jstr(e, "Joint " + jointLetter(i));
    return jstr(e, "");
}
DI(jboolean, nativeGetTrajectoryExists, jboolean, jboolean) LOCKED(trajectoryExists())

DI(jobject, nativeGetTrajectoryGraph, jboolean, jboolean) {
    const int W = 640, H = 320, OX = 40, OY = 30;   // the blank plot image and its plot area
    jlong id;
    double T, y0, y1;
    {
        Lock l(mu);
        if (!trajectoryExists() || !J.graphCls) return nullptr;
        Graph g = sampleTrace();
        id = ++S.graphCounter;
        T = g.t.back();
        y0 = *std::min_element(g.d.begin(), g.d.end());
        y1 = *std::max_element(g.d.begin(), g.d.end());
        S.graphs[id] = std::move(g);
        S.graphs.erase(S.graphs.begin(), S.graphs.lower_bound(id - 7));   // Java never frees them: keep 8
    }
    jobject o = e->NewObject(J.graphCls, J.graphInit, id);
    clear(e);
    if (!o) return nullptr;
    std::string bmp = blankBmp(W, H);
    jbyteArray b = e->NewByteArray((jsize)bmp.size());
    if (b) {
        e->SetByteArrayRegion(b, 0, (jsize)bmp.size(), (const jbyte*)bmp.data());
        e->SetObjectField(o, J.gBitmap, b);
        e->DeleteLocalRef(b);
    }
    double gh = H - OY - 20;
    e->SetDoubleField(o, J.gBmpW, W);
    e->SetDoubleField(o, J.gBmpH, H);
    e->SetDoubleField(o, J.gOffX, OX);
    e->SetDoubleField(o, J.gOffY, OY);
    e->SetDoubleField(o, J.gW, W - OX - 20);
    e->SetDoubleField(o, J.gH, gh);
    e->SetDoubleField(o, J.gZeroY, y1 > y0 ? std::clamp(-y0 / (y1 - y0), 0.0, 1.0) * gh : 0);
    e->SetBooleanField(o, J.gAttached, JNI_TRUE);
    e->SetDoubleField(o, J.gXMin, 0);
    e->SetDoubleField(o, J.gXMax, T);
    e->SetDoubleField(o, J.gYMin, y0);
    e->SetDoubleField(o, J.gYMax, y1);
    return o;
}

// ---------------------------------------------------------------- GraphData (samples of a graph snapshot)

namespace {
template <class F> auto withGraph(JNIEnv* e, jobject self, F f) -> decltype(f(std::declval<const Graph&>())) {
    jlong id = J.graphNative ? e->GetLongField(self, J.graphNative) : 0;
    Lock l(mu);
    auto it = S.graphs.find(id);
    if (it == S.graphs.end() || it->second.t.empty()) return {};
    return f(it->second);
}
double at(const std::vector<double>& v, jlong i) { return v[std::clamp<jlong>(i, 0, (jlong)v.size() - 1)]; }
}  // namespace

GD(jdouble, GetPositionAt, jlong i) { return withGraph(e, self, [i](const Graph& g) { return at(g.path, i); }); }
GD(jdouble, GetVelocityAt, jlong i) { return withGraph(e, self, [i](const Graph& g) { return at(g.v, i); }); }
GD(jdouble, GetAccelerationAt, jlong i) { return withGraph(e, self, [i](const Graph& g) { return at(g.a, i); }); }
GD(jdouble, GetDisplacementAt, jlong i) { return withGraph(e, self, [i](const Graph& g) { return at(g.d, i); }); }
GD(jdouble, GetGraphXAt, jlong i) { return withGraph(e, self, [i](const Graph& g) { return at(g.t, i); }); }
GD(jdouble, GetTimeAt, jlong i) { return withGraph(e, self, [i](const Graph& g) { return at(g.t, i); }); }
GD(jint, GetActuatorType) { return withGraph(e, self, [](const Graph& g) { return (jint)g.type; }); }
GD(jlong, GetIndexForPos, jdouble x) {
    return withGraph(e, self, [x](const Graph& g) {
        return std::clamp<jlong>((jlong)std::llround(x / DT), 0, (jlong)g.t.size() - 1);
    });
}
GD(jboolean, TrajectoryAttachedToJoint) {
    return withGraph(e, self, [](const Graph&) { return (jboolean)JNI_TRUE; });
}

// ---------------------------------------------------------------- ActuatorData (edits from the timeline)

namespace {
// runs f on the actuator behind this ActuatorData; commit: record the change
template <class F> void onActuator(JNIEnv* e, jobject self, bool commitIt, F f) {
    int id = J.actNative ? (int)e->GetLongField(self, J.actNative) : 0;
    Post p;
    {
        Lock l(mu);
        Elem* a = elem(S.doc, id);
        if (!a || !isActuator(*a)) return;
        f(*a);
        if (!commitIt) return;
        p = commit();
    }
    fire(e, p);
}
}  // namespace

AD(void, CreateTimeSlot, jint i, jdouble begin, jboolean fwd) {   // zero length: recorded when confirmed
    onActuator(e, self, false, [=](Elem& a) {
        a.slots.insert(a.slots.begin() + std::clamp((int)i, 0, (int)a.slots.size()), Slot{begin, begin, (bool)fwd});
    });
}
AD(void, UpdateTimeSlot, jint i, jdouble begin, jdouble end, jboolean fwd) {
    onActuator(e, self, true, [=](Elem& a) {
        if (i >= 0 && i < (jint)a.slots.size()) a.slots[i] = {begin, end, (bool)fwd};
    });
}
AD(void, DeleteTimeSlot, jint i) {
    onActuator(e, self, true, [=](Elem& a) {
        if (i >= 0 && i < (jint)a.slots.size()) a.slots.erase(a.slots.begin() + i);
    });
}
AD(void, SetPlayEnabledNative, jboolean on) {
    onActuator(e, self, true, [=](Elem& a) { a.play = on; });
}
AD(jboolean, GetPlayEnabledNative) {
    bool r = false;
    onActuator(e, self, false, [&r](Elem& a) { r = a.play; });
    return r;
}
AD(jboolean, isSelectedNative) {
    bool r = false;
    onActuator(e, self, false, [&r](Elem& a) { r = S.sel.count(a.id) > 0; });
    return r;
}
