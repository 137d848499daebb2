// Stand-in for the ForceEffect engine (libAndroidFBD_Native.so), which is not in the project.
// It is NOT the engine: it keeps one document as plain data and answers the Java shell from it.
// No solver, no statics, no drawing.
// This header: the document model shared by model.cpp (data, file format, files, images)
// and natives.cpp (the JNI natives and the callbacks into Java).
#pragma once
#include <string>
#include <vector>

namespace fbd {

struct Joint { int id; double x, y; };                 // world metres, y up
struct Slot { double s, e; bool fwd; };                 // actuator time slot, seconds

enum Kind { BAR, CLINE, SPLINE, GEAR, SUPPORT, FORCE, MOMENT, CACT, LACT };

struct Elem {
    int id = 0;
    Kind kind = BAR;
    int j1 = -1, j2 = -1;      // joints (support, force, moment, circular actuator: j1; CACT j2 = driven end)
    int sub = 0;               // support 1 fixed 2 sliding 3 grounded 4 piston; force 0 known 1 unknown 2 distributed
    double val = 0;            // force N, moment N*m, actuator speed (deg/s circular, m/s linear)
    double ang = 0;            // force / support angle, degrees counter-clockwise from +x
    std::vector<double> pts;   // spline x,y pairs; gear box x,y
    bool play = true;          // actuator included in play
    std::vector<Slot> slots;   // actuator time slots, ascending
};

struct Doc {
    std::string kind;          // "afe" or "afem": the flavour that wrote it
    bool sample = false, msample = false;
    bool imperial = false, unitsVisible = true;
    std::string lu = "m", fu = "kN";
    int pl = 3, pa = 3, pm = 3;   // precision linear, angular, magnitude (force)
    bool tz = false;              // show trailing zeros (false: the report strips them)
    std::string video; bool videoValid = false;
    int bgKind = 0;               // 0 none, 1 picture, 2 engineering paper
    std::string bgFile; int bg[6] = {0, 0, 0, 0, 0, 0};   // image w, h, view l, t, r, b
    int trace = -1;               // traced joint id
    int nextId = 1;
    std::vector<Joint> joints;
    std::vector<Elem> elems;
};

extern const char* const MAGIC;   // first line of a stand-in document

// document text
std::string serialize(const Doc& d);
bool parse(const std::string& text, Doc& d);       // false: not a stand-in document
bool loadDoc(const std::string& path, Doc& d);     // readFile + parse

// model queries and edits
Joint* joint(Doc& d, int id);
const Joint* joint(const Doc& d, int id);
Elem* elem(Doc& d, int id);
bool isActuator(const Elem& e);
int addJoint(Doc& d, double x, double y);
int addElem(Doc& d, Elem e);
void erase(Doc& d, int id);                        // a joint takes its items; unused joints go
int dof(const Doc& d);                             // plain count, see model.cpp
double endTime(const Doc& d);                      // largest slot end
std::vector<Joint> pose(const Doc& d, double t);   // joints at play time t: speed x time
std::vector<double> boundaries(const Doc& d);      // 0, slot starts and ends, sorted

// units and numbers
bool validLength(bool imperial, const std::string& u);
bool validForce(bool imperial, const std::string& u);
double lenFactor(const std::string& u);
double forceFactor(const std::string& u);
std::string momentUnit(const Doc& d);
std::string num(double v);                         // shortest round-trip, C locale
std::string fixed(double v, int prec, bool strip);
const char* supportName(int sub);
std::string jointLetter(size_t index);              // A, B, ... in creation order

// files
bool readFile(const std::string& path, std::string& out);
bool writeFile(const std::string& path, const std::string& data);
bool exists(const std::string& path);
void mkdirs(const std::string& dir);
std::string baseName(const std::string& path);    // no folder, no extension
std::string extOf(const std::string& path);       // without the dot, "" if none

// blank images and exports
std::string blankBmp(int w, int h);                // white 1-bit BMP
std::string dxf(const Doc& d);                     // a LINE per bar, document length unit
std::string report(const Doc& d, const std::string& title, int dofCount);

}  // namespace fbd
