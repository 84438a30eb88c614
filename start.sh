#!/bin/bash
# Starts the GPS receiver stand-in (it holds the emulated Bluetooth air), then
# GPS Golf in MicroEmulator's window; the stand-in stops when the window closes.
set -e
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=$(cat target/classpath.txt)
BLUECOVE=$(tr ':' '\n' < target/classpath.txt | grep bluecove | paste -sd:)
java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistry=true -cp "$BLUECOVE" \
	stubs/GpsReceiver.java stubs/track.nmea > target/receiver.log 2>&1 &
RECEIVER=$!
trap 'kill $RECEIVER' EXIT
until grep -q ready target/receiver.log; do
	kill -0 $RECEIVER
	sleep 0.2
done
cat target/receiver.log
java -Dbluecove.stack=emulator -cp "target/classes:$CP" org.microemu.app.Main pelrezo.MainCl
