#!/usr/bin/env bash
# Make AARs usable by a plain Maven (packaging jar) build, and compile Android resources with Debian's aapt.
#  1. unzip each AAR that maven-dependency-plugin:copy-dependencies copied (one sub-dir per scope)
#  2. put each AAR's classes.jar (+ libs/*.jar) on the class path by unzipping it into target/classes
#     (compile/runtime scope) or target/test-classes (test scope): both dirs are on every class path
#  3. aapt (v1): the app's R.java + a resource apk (for Robolectric's binary resources), linking the
#     project's res/ and every AAR's res/ (first -S wins: the project's own res/ comes first)
#  4. one R class per library package, holding the symbols of that AAR's R.txt with the final ids (and one
#     per package of scripts/extra-r-packages.txt)
#  5. target/test-classes/com/android/tools/test_config.properties for Robolectric
# usage: android-prep.sh <framework resources: android-all jar / framework-res.apk / dir with resources.arsc>
#                        <project.build.directory>
# needs: aapt, unzip, sed, awk (Debian: apt-get install -y aapt unzip)
set -euo pipefail
FRAMEWORK=$1 TARGET=$2
BASE=$(cd "$(dirname "$0")/.." && pwd)
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool not found: apt-get install -y aapt unzip" >&2; exit 1; }
done
AARS=$TARGET/aar                  # <scope>/<groupId>.<artifactId>-<version>.aar, from copy-dependencies
UNPACKED=$TARGET/aar-unpacked
RDIR=$TARGET/generated-sources/r
SYMS=$TARGET/aapt-symbols
APK=$TARGET/app-resources.ap_
rm -rf "$UNPACKED" "$RDIR" "$SYMS"
mkdir -p "$UNPACKED" "$RDIR" "$SYMS" "$TARGET/classes" "$TARGET/test-classes"

unz() { unzip -qo "$@" || [ $? = 11 ]; }   # 11 = "nothing matched", fine (e.g. an AAR without res/)

# AARs are built with aapt2; Debian's aapt is aapt1. Rewrite the aapt2-only forms met so far:
#  <id name="x"/>  ->  <item type="id" name="x"/>                               (many androidx AARs)
#  <macro name="m">v</macro> + @macro/m  ->  v inlined                           (material)
#  <attr format="dimension" name="android:x"/> in a declare-styleable -> no format (constraintlayout)
#  <dimen name="x">30%</dimen> -> <item name="x" type="dimen">30%</item>         (material)
#  android:foo="@id/x" before x is declared (layouts) -> "@+id/x"                (material)
aapt2_to_aapt1() {
  local res=$1 files sedf
  # Debian's framework-res.apk is API 29: resources for API 30+ name framework symbols it lacks
  find "$res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  # ... and android:lStar (API 31): the styleable keeps its index under the same symbol name
  files=$(grep -rl 'android:lStar' "$res" --include='*.xml' || true)
  [ -z "$files" ] || sed -i -E 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#; s#[[:space:]]android:lStar="[^"]*"##g' $files
  files=$(grep -rl '"@id/' "$res" --include='*.xml' | grep -v '/values[^/]*/' || true)
  [ -z "$files" ] || sed -i 's#"@id/#"@+id/#g' $files
  files=$(grep -rl -E '<id name=|<macro |@macro/|<attr (format="[^"]*" )?name="android:|%</dimen>' "$res" --include='*.xml' || true)
  [ -n "$files" ] || return 0
  sedf=$(mktemp)
  cat > "$sedf" <<'SED'
s#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g
s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g
s#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g
s#<dimen name="([^"]+)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g
/<macro /d
SED
  { grep -h '<macro ' $files || true; } |
    sed -E 's#.*<macro name="([^"]+)">(.*)</macro>.*#\1\t\2#' |
    awk -F'\t' '{ v=$2; gsub(/[&#\\]/, "\\\\&", v); printf "s#@macro/%s([^A-Za-z0-9_.]|$)#%s\\1#g\n", $1, v }' >> "$sedf"
  sed -i -E -f "$sedf" $files
  rm -f "$sedf"
}

res=(-S "$BASE/src/main/res")
declare -A lib_rtxt=()            # library package -> its R.txt files
n=0
for aar in "$AARS"/*/*.aar; do
  [ -e "$aar" ] || continue
  scope=$(basename "$(dirname "$aar")")
  d=$UNPACKED/$(basename "$aar" .aar)
  mkdir -p "$d"
  unz "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null
  out=$TARGET/classes; [ "$scope" = test ] && out=$TARGET/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    # keep META-INF/*.kotlin_module: kotlinc finds top-level functions (setContent, Column...) through it
    if [ -f "$j" ]; then unz "$j" -x 'META-INF/MANIFEST.MF' -d "$out" 2>/dev/null; unzip -Z1 "$j" | sed "s#\$# $(basename "$d")#" >> "$UNPACKED/.entries"; fi
  done
  n=$((n+1))
  [ "$scope" = test ] && continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2_to_aapt1 "$d/res"
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    lib_rtxt[$pkg]="${lib_rtxt[$pkg]:-} $d/R.txt"
  fi
done

# packages without an AAR whose R class the sources use (scripts/extra-r-packages.txt): an R.txt-like list each
mkdir -p "$UNPACKED/.extra-r"
while read -r pkg type name; do
  [ -n "$pkg" ] && [ "${pkg#\#}" = "$pkg" ] || continue
  f=$UNPACKED/.extra-r/$pkg.txt
  [ -f "$f" ] || lib_rtxt[$pkg]="${lib_rtxt[$pkg]:-} $f"
  echo "int $type $name" >> "$f"
done < "$BASE/scripts/extra-r-packages.txt"

# two AARs with the same class = two versions of one library (Maven keeps an old pre-KMP AAR beside the
# new "-android" one): the last unzipped wins, silently; say so, and pin the old one in dependencyManagement
dups=$(grep -E '\.class |\.kotlin_module ' "$UNPACKED/.entries" | sort -u | awk '{ if ($1 == last) { print lastd " " $2 } last = $1; lastd = $2 }' | sort -u)
[ -z "$dups" ] || { echo "android-prep: WARNING: classes found in more than one AAR (pin one version):"; echo "$dups" | sed 's/^/  /'; }

aapt package -f -m --auto-add-overlay --no-version-vectors \
  --min-sdk-version 26 --target-sdk-version 34 \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res[@]}" \
  -J "$RDIR" \
  --output-text-symbols "$SYMS" \
  -F "$APK"

# aapt's --extra-packages would copy the whole symbol table into every library package
# (~2.7 MB of source each, ~200 MB here); like AGP, give each library only the symbols its R.txt lists.
for pkg in "${!lib_rtxt[@]}"; do
  dir=$RDIR/${pkg//.//}; mkdir -p "$dir"
  awk -v pkg="$pkg" '
    FNR == NR { want[$2 " " $3] = 1; next }
    ($2 " " $3) in want {
      v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n"
    }
    END {
      print "/* generated by android-prep.sh from the AAR R.txt and aapt symbols */\npackage " pkg ";\n\npublic final class R {"
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]
      print "}"
    }' <(cat ${lib_rtxt[$pkg]}) "$SYMS/R.txt" > "$dir/R.java"
done
# R classes that the built sources hold (the copy of src/main/java less the excludes, pom.xml's src.dir; their ids
# are pinned by res/values/public.xml): no second copy
(cd "$RDIR" && find . -name R.java) | while read -r r; do
  [ ! -f "$TARGET/generated-sources/main/$r" ] || rm "$RDIR/$r"
done

# 5. tell Robolectric (binary resources, its default) where the manifest and the compiled resources are:
#    it reads com/android/tools/test_config.properties from the test class path (4.18 reads these 3 keys)
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
PROPS

rm -rf "$AARS"   # copy-dependencies never deletes: start from the current graph next time
echo "android-prep: $n AARs, $(( ${#res[@]} / 2 - 1 )) AAR res dirs, ${#lib_rtxt[@]} library R classes -> $APK"
