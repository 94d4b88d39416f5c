// Small working replacement for DataFixerUpper's DataFixer: a marker; there are no older formats to fix here.
package com.mojang.datafixers;

public interface DataFixer {
}
