/*
 * Stand-in fix for the Debian JMagick run time (not project code): Debian's libJMagick.so
 * allocates ImageInfo with the deprecated AcquireMemory at a smaller size than the
 * libMagickCore it links writes, which corrupts the heap. Preloaded into the JVM
 * (LD_PRELOAD), this pads that allocator so JMagick can run.
 */
#include <stdlib.h>

void *AcquireMemory(const size_t size) { return malloc(size + 4096); }
