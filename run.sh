#!/bin/bash
# Starts one of the program's main classes with what it needs at run time:
# the JMagick library path and the pad library (see README). Build first with `mvn -B package -DskipTests`.
# Usage: ./run.sh [main class] [arguments...]   (default: the editor, com.cyrolin.dorvevo.DorveVoMain)
dir=$(cd "$(dirname "$0")" && pwd)
main=${1:-com.cyrolin.dorvevo.DorveVoMain}
shift
LD_PRELOAD=$dir/target/libjmagickpad.so exec java -Djava.library.path=/usr/lib/jni $JAVA_OPTS \
  -cp "$dir/target/classes:$dir/target/lib/*" "$main" "$@"
