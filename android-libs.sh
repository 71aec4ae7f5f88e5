#!/usr/bin/env bash
# Fetches the pinned Android libraries of libs.txt without transitive resolution (Maven can't
# resolve the androidx graph on its own), unpacks their classes into target/classes and compiles
# the app's and the libraries' resources with Debian's aapt. The pom runs it at generate-sources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
if [ ! -f $T/libs.done ]; then
  mkdir -p $T/libpom
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
    while IFS=: read -r g a v t; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-jar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < libs.txt
    echo '</dependencies></project>'; } > $T/libpom/pom.xml
  mvn -q -B -f $T/libpom/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory="$PWD/$T/libs"
  rm -rf $T/aar $T/svc; mkdir -p $T/classes/META-INF/services $T/aar $T/svc
  for f in $T/libs/*; do
    n=$(basename "$f"); jar=$f
    if [[ $f == *.aar ]]; then unzip -qo "$f" -d $T/aar/$n; jar=$T/aar/$n/classes.jar; fi
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -x 'META-INF/versions/*' '*module-info.class' 'META-INF/services/*' -d $T/classes 2>/dev/null
    unzip -qo "$jar" 'META-INF/services/*' -d $T/svc/$n 2>/dev/null || true
  done
  for s in $T/svc/*/META-INF/services/*; do cat "$s" >> $T/classes/META-INF/services/"$(basename "$s")"; echo >> $T/classes/META-INF/services/"$(basename "$s")"; done
  # aapt v1 knows neither android:lStar nor <id name=.../> in values
  find $T/aar -path '*/res/*' -name '*.xml' -exec sed -i -e 's/android:lStar="[^"]*"//g' \
    -e '/<attr name="android:lStar"/d' -e 's/<id name="\([^"]*\)"\/>/<item name="\1" type="id"\/>/g' {} +
  touch $T/libs.done
fi
# The ids change with every resource, so the resources and R classes are made anew each build.
rm -rf $T/gen; mkdir -p $T/gen
res=(); pkgs=()
for d in $T/aar/*; do
  [ -d $d/res ] && res+=(-S $d/res)
  pkgs+=("$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/app.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm $T/gen/com/mitenia/R.java
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
