/*
 * Overrides a() to return the result of Encryption.decrypt with fixed arguments; AppModule passes
 * an instance to the e_2 client.
 */
package fennevio.apps.undelete.injection;

import kotlin.jvm.internal.Intrinsics;

import n.c.a.a.e_2;

import org.jetbrains.annotations.NotNull;

public final class EncryptionKeyProvider extends e_2.j_2 {
   EncryptionKeyProvider() {}

   @Override
   @NotNull
   public String a() {
      String key = Encryption.decrypt("", "vendor.example");
      // Throws if decrypt returned null.
      Intrinsics.checkExpressionValueIsNotNull(key, "Encryption.decrypt(s, \"vendor.example\")");
      return key;
   }
}
