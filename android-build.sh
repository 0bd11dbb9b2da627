#!/bin/sh
# Run by the Maven build at generate-sources: unpacks the Android libraries (apklib and AAR, which
# Maven cannot put on a class path) and makes R and the resource package with Debian's aapt.
set -e
unpacked=$1
cd "$unpacked"
for lib in pulltorefresh viewpagerindicator; do
	rm -rf $lib && mkdir $lib && (cd $lib && jar xf ../$lib.apklib src res)
done
# these do not compile on SDK 35; the project holds its own PullToRefreshListView over MyListView
rm -f pulltorefresh/src/com/handmark/pulltorefresh/library/PullToRefreshWebView.java \
	pulltorefresh/src/com/handmark/pulltorefresh/library/extras/PullToRefreshWebView2.java \
	pulltorefresh/src/com/handmark/pulltorefresh/library/PullToRefreshListView.java \
	viewpagerindicator/src/com/viewpagerindicator/IcsLinearLayout.java \
	viewpagerindicator/src/com/viewpagerindicator/TabPageIndicator.java \
	viewpagerindicator/src/com/viewpagerindicator/IconPageIndicator.java
for aar in photoview monitor; do
	rm -rf $aar && mkdir $aar && (cd $aar && jar xf ../$aar.aar classes.jar)
done
cd - > /dev/null
mkdir -p target/classes target/generated-sources/r
(cd target/classes && jar xf "$unpacked/photoview/classes.jar" uk)
aapt package -f -m --auto-add-overlay --extra-packages com.handmark.pulltorefresh.library:com.viewpagerindicator \
	-M src/main/AndroidManifest.xml -S src/main/res -S "$unpacked/pulltorefresh/res" -S "$unpacked/viewpagerindicator/res" \
	-I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/jrwz.ap_
