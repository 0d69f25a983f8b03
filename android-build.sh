#!/usr/bin/env bash
# Run by Maven before compiling: fetches the AARs that android-libs.txt lists (a line: where their
# classes go, the group, the version, the names), unpacks their classes into target/classes or
# target/test-classes, links the resources with Debian's aapt into R sources and a resource package,
# and tells Robolectric where these lie.
set -euo pipefail
out=target/android
rm -rf $out && mkdir -p $out/gen target/classes target/test-classes/com/android/tools
items=
while read -r into group version names; do
  for name in $names; do
    items+="<artifactItem><groupId>$group</groupId><artifactId>$name</artifactId><version>$version</version><type>aar</type></artifactItem>"
  done
done < android-libs.txt
cat > $out/pom.xml <<POM
<project><modelVersion>4.0.0</modelVersion><groupId>aar</groupId><artifactId>aar</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration>
<outputDirectory>aar</outputDirectory><prependGroupId>true</prependGroupId><artifactItems>$items</artifactItems>
</configuration></plugin></plugins></build></project>
POM
mvn -q -B -f $out/pom.xml dependency:copy
res=() packages=website.orderapp.core
while read -r into group version names; do
  for name in $names; do
    lib=$out/aar/$group.$name
    unzip -qo $lib-$version.aar -d $lib
    unzip -qo $lib/classes.jar -d target/$into
    if [ -n "$(ls -A $lib/res 2>/dev/null)" ]; then
      # aapt v1 takes no <id name=".."/>, and Debian's framework-res (API 29) has no android:lStar.
      sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g; /android:lStar/d' $lib/res/values*/*.xml
      res+=(-S $lib/res)
    fi
    packages+=:$(sed -nE 's/.*package="([^"]+)".*/\1/p' $lib/AndroidManifest.xml)
  done
done < android-libs.txt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/gen -F $out/resources.apk --extra-packages $packages
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=website.orderapp.customer\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$out/resources.apk" > target/test-classes/com/android/tools/test_config.properties
