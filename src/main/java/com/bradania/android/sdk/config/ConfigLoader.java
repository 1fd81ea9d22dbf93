/*
 * Chooses which measurements and endpoints the SDK may use for the host app. loadConfig digests
 * the app's package name, walks a fixed chain of known digests, and fills a Config from the first
 * branch that matches. It then applies two user settings that can only switch tests off. The
 * digest is kept in the static appHash so that matchesHash can compare against it, which makes
 * matchesHash meaningful only after loadConfig has set it. loadConfig also records the chosen
 * branch in the static configId, which isDefaultConfig compares with defaultConfigId, and callers
 * read switches, permission checks and URLs from the returned Config.
 */
package com.bradania.android.sdk.config;

import android.content.Context;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.SettingsStore;

public class ConfigLoader {
    /**
     * Written only by loadConfig, so it holds 0 until a matching branch assigns it. Ids are not
     * unique to one switch set: 122 labels several different branches, and 73 labels both a
     * ping-only branch and a full branch.
     */
    public static int configId = 0;

    /**
     * Public and non-final, so isDefaultConfig compares against whatever value it holds when
     * called. No branch in loadConfig assigns 85 except the global fallback.
     */
    public static int defaultConfigId = 85;

    /**
     * Shared state between loadConfig, which writes it, and matchesHash, which reads it. Before
     * the first loadConfig call it is empty and matches none of the listed digests.
     */
    private static String appHash = "";

    /**
     * True only after the global fallback branch ran, because that is the only branch that copies
     * defaultConfigId into configId.
     */
    public static boolean isDefaultConfig() {
        return configId == defaultConfigId;
    }

    /**
     * Each call builds a fresh Config, sets the static appHash and usually configId, and returns
     * the Config. Because it overwrites shared statics, two concurrent calls for different
     * contexts could see each other's digest.
     */
    public static Config loadConfig(Context context) {
        Config config = new Config();

        // Uses the application context's package name, so any Context of the same app produces the
        // same digest and the same config.
        String packageName = context.getApplicationContext().getPackageName();
        appHash = CommonUtils.md5Hex(packageName);
        // On an empty digest the method returns the default Config at once. That Config has every
        // test switch off and mobile and Wi-Fi on, configId keeps its previous value, and the
        // settings overrides further down are skipped.
        if (appHash.isEmpty()) {
            return config;
        }

        EDebug.l("App hash -> " + packageName + " : " + appHash);

        // The else-if chain stops at the first digest that matches. The bodiless branches that
        // follow also stop the chain, leaving the Config at its defaults and configId unassigned.
        // Such a package therefore never reaches the final else with its config-key check and
        // global fallback.
        if (matchesHash("795237e872d31ed30e182273a1cd10bc")) {
            configId = 122;
            // enableAll does not touch HD, so this branch and the later HD branches switch it on
            // after enableAll has run.
            config.enableAll();
            config.setHdEnabled(true);
            // Only configUrl is replaced here. The servers, logger and probe-log URLs keep the
            // Config defaults.
            String loggerUrl = "https://config.vendor-api.example/TEST/config-global.json";
            config.setConfigUrl(loggerUrl);
        } else if (matchesHash("61fae1f3f4ee1e0f01f2a9845c987f33")) {
            configId = 202;
            config.enableAll();
        } else if (matchesHash("e524a28b1cec93e546a4aabba177ba01")) {
            // Has no enableAll, so fullTestEnabled stays false. Only trace and DNS run, and
            // isLowBandwidthTestsOnly returns true.
            configId = 122;
            config.setTraceEnabled(true);
            config.setDnsEnabled(true);
        } else if (matchesHash("357e7222c483014916a8166cb4806ff8")) {
            // Known apps without any enabled tests keep the default config
        } else if (matchesHash("afc3b99ae49043b6b1f89e1d46c3caab")) {
        } else if (matchesHash("e6260f184cc7cf2ba5e923ced34249ea")) {
        } else if (matchesHash("2d7f3a7880be4c1c6bc36dfe85c9373e")) {
        } else if (matchesHash("f7fa17c724db71d8ead5fea0d2dafedb")) {
        } else if (matchesHash("46d37ea8d3364a072cb1e606d7a5b3ff")) {
        } else if (matchesHash("a5f0dc2702a7a525349ebc360732eb1b")) {
        } else if (matchesHash("451202e6f56d74726d42d7fcc4a3900b")) {
        } else if (matchesHash("88fc432f099b0641cba257ee050f3dc1")) {
        } else if (matchesHash("9d38394e393c1209781c0074b21ab09d")) {
        } else if (matchesHash("1a1c83f1a37f508339114db8448fc8e5")) {
        } else if (matchesHash("b1ac9c6e6e4d544ebfc1d147969bcd5e")) {
        } else if (matchesHash("fd35f0d5e77dca056ac99129387975d5")) {
        } else if (matchesHash("bca97a0090a1b67c5a6a0511bff42e39")) {
        } else if (matchesHash("5db0b24039381fab3e92f5f394a35465")) {
        } else if (matchesHash("546ace1888da22132be119fc89641503")) {
        } else if (matchesHash("f59abdab79d016e5e974188086e213d6")) {
        } else if (matchesHash("f1b077697ba260a18ad434aa12773b07")) {
        } else if (matchesHash("0721aca14803013cf0c3580fc38fe6f8")) {
        } else if (matchesHash("c3ea1e1fa700d792538f3d1bdd905acd")) {
        } else if (matchesHash("8cb8d218d5d51032b7d54ade51306149")) {
        } else if (matchesHash("1d18e2fd0231a37bc817ce2229513879")) {
        } else if (matchesHash("86a90bc0ee6d730fdea518ef6f1b669d")) {
        } else if (matchesHash("c11753bec26189a53523757c18135ed7")) {
        } else if (matchesHash("f3c9dd0b1a4b411fbebf54846ebc34c2")) {
        } else if (matchesHash("4b93cf906e16b2c548f25e9584b6afc3")) {
        } else if (matchesHash("b33b27ffd05b6bb38085271eb99d0255")) {
        } else if (matchesHash("2de5cdcb9c0890c139c437dace3eb117")) {
        } else if (matchesHash("2c16fa7faa5b544bde7d341e9d767115")) {
        } else if (matchesHash("d9c880ce1d99b511f38a1b136c0a9c97")) {
        } else if (matchesHash("db05c0c746333804d9a33f97cf18c07f")) {
        } else if (matchesHash("454d774b062122c7732b5d07a722f6cb")) {
        } else if (matchesHash("856259f07467da0f37dd11417b10d064")) {
        } else if (matchesHash("cfc19435180eb7e2852e241c15cb8246")) {
        } else if (matchesHash("8c52f5285a06aafa83c5efaeaca97cd0")) {
        } else if (matchesHash("7b14ac94e89d9c204c32dd387b06ea1d")) {
        } else if (matchesHash("a47961a5753b7b01589f19dbc662ebbd")) {
        } else if (matchesHash("c4742c26a495f89cb775a60b5588764a")) {
        } else if (matchesHash("c19058316f29517ee425262a8ab6f68d")) {
        } else if (matchesHash("3052b8d585ef8bec3a76c3d7e70a3137")) {
        } else if (matchesHash("ec57cdeb8eb1971d4aa7bcc3091f1277")) {
        } else if (matchesHash("3f8baddce0bca22b7a22273953c6267f")) {
        } else if (matchesHash("29fb9ea97bb81b9836b95162c72436ce")) {
        } else if (matchesHash("5b3a1eca03e61a5ed801fb0e24eb53ef")) {
        } else if (matchesHash("27c8c94812695d6fa96d48bf7a52d0e3")) {
        } else if (matchesHash("e3d55e3930cda239ae54e9f117b94338")) {
        } else if (matchesHash("aea1105be5a2f92b17190be0bfc5db49")) {
        } else if (matchesHash("1c4533b08d291aa592d735466e756b3c")) {
        } else if (matchesHash("64a717a537d37c7943cc9ef69ad8922d")) {
        } else if (matchesHash("685ef50ef39ca95bd7e2d6d3d7d66043")) {
        } else if (matchesHash("3822a9c424b4dde9007c695dc8db27b0")) {
        } else if (matchesHash("61fb41bd8149b0eacc7fb4b490649d0a")) {
        } else if (matchesHash("618d05ca964b43cbecb331f5633bce7d")) {
        } else if (matchesHash("b63c435ab6897df63b60c53612111fbf")) {
        } else if (matchesHash("5d6563636f82081a7d60dd03586389bd")) {
        } else if (matchesHash("b1de9216101ec220effd54f69c6a5328")) {
        } else if (matchesHash("5b6f8938c1934510ba893e3a04b972b6")) {
        } else if (matchesHash("0e20ab6a46dc3e65dc972ff993fc9654")) {
        } else if (matchesHash("5676616ad62ecbf0f43685a4065fea85")) {
        } else if (matchesHash("914d856ab6adf74039aa8a59205b1ac3")) {
        } else if (matchesHash("3bd592588c845b639978c9e3b17a0cfd")) {
        } else if (matchesHash("5b81089d9d6505f767552b8c2832a8a4")) {
        } else if (matchesHash("65b237981f63bc91afeb65616276bcad")) {
        } else if (matchesHash("a49db7d24f6d68a03385b953adeafc11")) {
        } else if (matchesHash("81b4be9382d97ac0895c2e4f094368b7")) {
        } else if (matchesHash("96fbc6629d173660a56fc05cc99fb27e")) {
        } else if (matchesHash("3c335480491cce28077980c52ffe0730")) {
        } else if (matchesHash("777b1272bf8c8b41e293d44bed4164ee")) {
        } else if (matchesHash("40d89aa9f9406d06f4d58a430e1876aa")) {
        } else if (matchesHash("3500e46fb02822c5beca726ab1715825")) {
        } else if (matchesHash("26101bc0bc693ec7e7a48617767de531")) {
        } else if (matchesHash("7ac698f4c4aae25ff5e21505367e4130")) {
        } else if (matchesHash("6ea2271ad50bc86308df0ffb85eca4a7")) {
        } else if (matchesHash("7c442822d6b942acca18800d6cf84f0a")) {
        } else if (matchesHash("7c1d3e8995317dabefd7afd446d375ac")) {
        } else if (matchesHash("f9b48b6eaa580615fc8654dc87920948")) {
            // Reached only after every bodiless branch above has failed to match. Apart from
            // configId, it yields the same switches as the first branch without that branch's URL
            // change.
            configId = 130;
            config.enableAll();
            config.setHdEnabled(true);
        } else if (matchesHash("d602f5d80d2e8a07f057e1e12cd95b42")) {
            // Shares its switch set with the 314 branch and differs only in configId and the
            // replaced configUrl.
            configId = 131;
            config.enableAll();
            config.setHdEnabled(true);
            String loggerUrl = "https://config.vendor-api.example/config-br.json";
            config.setConfigUrl(loggerUrl);
        } else if (matchesHash("477fe3bd44dd1b3c654b1e188ae329b6")) {
            // enableAll has already turned TCP and ping on, so the two following setters leave the
            // Config as enableAll left it.
            configId = 122;
            config.enableAll();
            config.setTcpEnabled(true);
            config.setPingEnabled(true);
        } else if (matchesHash("37b11891726cdf755f8c2fed9ed08281")) {
            configId = 127;
            config.setTraceEnabled(true);
        } else if (matchesHash("ff94500aa3176073158136a75065151b")) {
            // Order matters: TCP is cleared after enableAll, because calling enableAll afterwards
            // would set it back to true.
            configId = 122;
            config.enableAll();
            config.setTcpEnabled(false);
        } else if (matchesHash("4af96c4a4617b1243e3e326b367ade34")) {
            // Replaces loggerUrl, which getLoggerUrl and getLogServerUrl return, while probeLogUrl
            // keeps its default. The 416 branch sets the same two URLs under configId 80.
            configId = 122;
            config.enableAll();
            String serversUrl = "https://maps.region-a.vendor.example/Map/GetServers";
            config.setServersUrl(serversUrl);
            String loggerUrl = "https://region-a.vendor.example";
            config.setLoggerUrl(loggerUrl);
        } else if (matchesHash("fdd32250709c59623172cd27d73b78c2")) {
            configId = 122;
            config.enableAll();
        } else if (matchesHash("9d71db7c8b51bcdb5be704799a9731f8")) {
            configId = 79;
            config.enableAll();
        } else if (matchesHash("4c82a2316418be8d3dee6e278f5b527a")) {
            configId = 79;
            config.enableAll();
        } else if (matchesHash("9cd999e30b8042de68593d1bd2949dd1")) {
            configId = 73;
            config.setPingEnabled(true);
        } else if (matchesHash("2596e31123b24b569313763b98c8c532")) {
            configId = 125;
            config.enableAll();
        } else if (matchesHash("3e6b7f7ff57ca6b81bf8464c4a8465d2")) {
            configId = 54;
            config.setTraceEnabled(true);
        } else if (matchesHash("4fadf051f3215d4b16724567431555c2")) {
            configId = 130;
            config.setTraceEnabled(true);
        } else if (matchesHash("aafd98d4ea545befbb2ed1889d03ff45")) {
            configId = 71;
            config.setTraceEnabled(true);
        } else if (matchesHash("e8c18ff45d8597d8b18dded1533c2d92")) {
            configId = 69;
            config.enableAll();
        } else if (matchesHash("3b5517e7618fee600c1a254f4c0a8c0b")) {
            configId = 74;
            config.enableAll();
        } else if (matchesHash("45ff1e328301c0626fffa5e0ecec3cf9") || matchesHash("435076e408998027bb079c7592e9acd4")) {
            configId = 75;
            config.enableAll();
            config.setPingEnabled(false);
            config.setIpv6Enabled(true);
        } else if (matchesHash("2a7bdd9dbde2545f6434621721d3bbb9")) {
            // SSL, like IPv6 and HD, sits outside enableAll and needs its own setter.
            configId = 76;
            config.enableAll();
            config.setSslEnabled(true);
        } else if (matchesHash("09181f8020818ffae9e54237fc4836a8") || matchesHash("7a62c7bd012c92805013106d7a86c54f") || matchesHash("7419d8302784841143d80e543a92cc64")) {
            // Three digests share this branch, and its configId of 73 matches the ping-only branch
            // at 352 even though this one enables every test.
            configId = 73;
            config.enableAll();
            String configUrl = "https://config.vendor-api.example/config-je.json";
            config.setConfigUrl(configUrl);
        } else if (matchesHash("ef5ef8a602c009a2eb24337da3cad75b") || matchesHash("7cf5ff871de130d82d990135570084f1") || matchesHash("1e3d49c9b862036a62995098884dba27")) {
            // Points three endpoints at one host family: config, servers and probe log. loggerUrl
            // is not replaced, so getLogServerUrl still returns the default logger address.
            configId = 128;
            config.enableAll();
            config.setHdEnabled(true);
            config.setConfigUrl("https://app.partner-five.example/config/config.json");
            config.setServersUrl("https://app.partner-five.example/Servers/GetServers");
            config.setProbeLogUrl("https://col.partner-five.example");
        } else if (matchesHash("4502c0b6fcb69b6ad6db0e922c9f8066") || matchesHash("0dcd05003547854c0080d700f1972b59") || matchesHash("1cf17045433c87865288e261c06c7338")) {
            // Same switch set and URL pattern as the previous branch, but under configId 202 and a
            // different host family.
            configId = 202;
            config.enableAll();
            config.setHdEnabled(true);
            config.setConfigUrl("https://config.partner-four.example/config.json");
            config.setServersUrl("https://app.partner-four.example/Servers/GetServers");
            config.setProbeLogUrl("https://col.partner-four.example");
        } else if (matchesHash("ac22f2ad5605c86cd996361182831d22") || matchesHash("f21e04cff50e7e6f3ec3e592dc20c8e9") || matchesHash("24be33e3c588ca2260c6521d288d68ad")
                || matchesHash("a4512226e779db5fcb16e467b027d95c") || matchesHash("950b05e3fc689e7d8b0628f080844b49") || matchesHash("2576ff58d82592e20f387e167d2440de")
                || matchesHash("4266f805d72426dac80572d446487ff1") || matchesHash("57e79de394eb034f05ebf6dac9a125f6") || matchesHash("73641b211f17f6a08d35a18a9c88aabb")
                || matchesHash("207ede38db90fdc72b3fda2967f22c7f") || matchesHash("7c7e817cc3c73eccb07d3269f5a62ed1")) {
            // Eleven digests share this branch. After enableAll it clears TCP, so
            // isSpeedTestAllowed returns false while the fullTestEnabled checks stay true.
            configId = 57;
            config.enableAll();
            config.setTcpEnabled(false);
            config.setConfigUrl("https://app.partner-three.example/config/config.json");
            config.setServersUrl("https://app.partner-three.example/Servers/GetServers");
            config.setProbeLogUrl("https://col.partner-three.example");
        } else if (matchesHash("76cd22ef2a976d1fc1ae4d28441a636e")) {
            // Without enableAll, fullTestEnabled stays false. Only ping, trace and DNS are on,
            // every fullTestEnabled permission check returns false, and isLowBandwidthTestsOnly
            // returns true.
            configId = 78;
            config.setPingEnabled(true);
            config.setTraceEnabled(true);
            config.setDnsEnabled(true);
        } else if (matchesHash("add5b48e0cc3cfb4da45959f95876a0b")) {
            configId = 80;
            config.enableAll();
            String serversUrl = "https://maps.region-a.vendor.example/Map/GetServers";
            config.setServersUrl(serversUrl);
            String loggerUrl = "https://region-a.vendor.example";
            config.setLoggerUrl(loggerUrl);
        } else if (matchesHash("8ca017ccbefd04b78c9889a47b5a2767")) {
            configId = 47;
            config.setTraceEnabled(true);
        } else if (matchesHash("284581ba55bcab7205daa141df1c326e")) {
            configId = 88;
            config.enableAll();
            String serversUrl = "https://maps-region-b.vendor.example/Map/GetServers";
            config.setServersUrl(serversUrl);
        } else if (matchesHash("6b265b8c2d9eda4dc58ba71bf3ec0190") || matchesHash("a983d95215eabe579c1665fe853fbbbd")) {
            configId = 93;
            config.setTraceEnabled(true);
        } else if (matchesHash("d11e09211b1f764969a28feffac26cb7")) {
            configId = 94;
            config.setTraceEnabled(true);
        } else if (matchesHash("dbe2d81404b7100e87baadd674ebda8a")) {
            configId = 201;
            config.enableAll();
        } else if (matchesHash("87cea0f6348c2a50d565ab907f751941")) {
            // Identical to the 447 branch except for configId (97 versus 98). The configUrl
            // carries a %s format placeholder, which no other configUrl in this method has.
            configId = 97;
            config.setTraceEnabled(true);
            config.setPingEnabled(true);
            config.setProbeLogUrl("https://app.partner-one.example");
            config.setServersUrl("https://app.partner-one.example/Servers/GetServers");
            config.setConfigUrl("https://app.partner-one.example/Configuration/config.json?d=%s");
        } else if (matchesHash("628ff3c09d75d60f9c67c004f3292f75")) {
            configId = 98;
            config.setTraceEnabled(true);
            config.setPingEnabled(true);
            config.setProbeLogUrl("https://app.partner-one.example");
            config.setServersUrl("https://app.partner-one.example/Servers/GetServers");
            config.setConfigUrl("https://app.partner-one.example/Configuration/config.json?d=%s");
        } else if (matchesHash("b02b0e4d711a3532569cab5d240ab09b")) {
            configId = 100;
            config.setPingEnabled(true);
            config.setTraceEnabled(true);
            config.setTcpEnabled(true);
            // sendLogs is set only here and in the 534 branch, so these are the only configs for
            // which isLoggerPermitted returns true.
            config.setSendLogs(true);
            config.setProbeLogUrl("https://app.partner-two.example");
            config.setServersUrl("https://app.partner-two.example/Servers/GetServers");
            config.setConfigUrl("https://app.partner-two.example/Configuration/config.json?d=%s");
        } else if (matchesHash("c9573d23c03865933eb229a173ff1fa8") || matchesHash("de870c2d1a5f9f9439cd8fc6e4fdf81d")
                || matchesHash("e69b955d74ddcc433eb99a181558cfdb") || matchesHash("5bbb352def40f4750ac4fe0a02b2af89")
                || matchesHash("35de265ec2ed2045831a818fd494800b")) {
            // Four consecutive branches, each matching five digests, have the same body, so these
            // 20 digests all end up with configId 101 and trace only.
            configId = 101;
            config.setTraceEnabled(true);
        } else if (matchesHash("0dd9bd0026b1abebe4db531549a325df") || matchesHash("92d944ca6591e116e24bb0d399ce5255")
                || matchesHash("35574949722e8e9a1a5b0ed189a16981") || matchesHash("3b20b33f0d222644be7613cb7189e45d")
                || matchesHash("61006862b238cfaf07697c81a030468a")) {
            configId = 101;
            config.setTraceEnabled(true);
        } else if (matchesHash("62d157d0fe2129285f004d6d3ea4be5c") || matchesHash("cebe7df11bd0deafcf8b6277f4788775") || matchesHash("90fad2c3b059a90594b65e7f4723be21")
                || matchesHash("2dfe8c11eba7da85d21f79e33c8c4f23") || matchesHash("a10dc13271c413f5eb55771298dde2e1")) {
            configId = 101;
            config.setTraceEnabled(true);
        } else if (matchesHash("9ac9a30c0cf60a093684ffdbaddaabe6") || matchesHash("bd4670bf1c07b5e9152f6eaa4c1a1e0c") || matchesHash("e962f923608faea6d06a551f907be960")
                || matchesHash("7fecf5e986f092de663a9cb4d3bf263b") || matchesHash("e02945148f335e0f5714e658d642aa53")) {
            configId = 101;
            config.setTraceEnabled(true);
        } else if (matchesHash("7633e8a4d413f9b301755ddcbfefff91") || matchesHash("572a7510510e493239d526d6a5dd21c4")) {
            // UDP without enableAll makes hasVoipPermission true while every fullTestEnabled check
            // stays false. Clearing mobile makes isWifiOnlyEnabled and
            // isTestsWithWifiConnectionOnly return true.
            configId = 105;
            config.setTraceEnabled(true);
            config.setUdpEnabled(true);
            config.setMobileEnabled(false);
        } else if (matchesHash("6d24a5cb1d344c927b9737f8b873491f") || matchesHash("0fd8f4bfbfbb6027cee4ca3c34da6bd5")) {
            configId = 106;
            config.setTraceEnabled(true);
            config.setUdpEnabled(true);
            config.setMobileEnabled(false);
        } else if (matchesHash("87a3fb5c9c85803155dc5c3f59b8228a")) {
            // Ten branches here, from configId 107 through 116, run trace only with Wi-Fi cleared.
            // mobileEnabled keeps its default of true, so isWifiTestAllowed returns false and
            // isMobileBackupAllowed returns true.
            configId = 107;
            config.setTraceEnabled(true);
            config.setWifiEnabled(false);
        } else if (matchesHash("ca83e5b64afdd407c877722ddad38b1f")) {
            configId = 108;
            config.setTraceEnabled(true);
            config.setWifiEnabled(false);
        } else if (matchesHash("f2eeb0dac4c45d4d67060f7bfda45d11")) {
            configId = 109;
            config.setTraceEnabled(true);
            config.setWifiEnabled(false);
        } else if (matchesHash("dbb341bbcb7d54b29df15e9ac8876b1c")) {
            configId = 110;
            config.setTraceEnabled(true);
            config.setWifiEnabled(false);
        } else if (matchesHash("56562bbc735a89be4de0572acab215af")) {
            configId = 111;
            config.setTraceEnabled(true);
            config.setWifiEnabled(false);
        } else if (matchesHash("4e5d1c775635047ff44e32f1399a8f31")) {
            configId = 112;
            config.setTraceEnabled(true);
            config.setWifiEnabled(false);
        } else if (matchesHash("ec92a6a11b27a2ac8a01823ee688bf86")) {
            configId = 113;
            config.setTraceEnabled(true);
            config.setWifiEnabled(false);
        } else if (matchesHash("b1635071a49b5dddf1176452b97639b0")) {
            configId = 114;
            config.setTraceEnabled(true);
            config.setWifiEnabled(false);
        } else if (matchesHash("9b810650eb351f768da10cfe446c07f9")) {
            configId = 115;
            config.setTraceEnabled(true);
            config.setWifiEnabled(false);
        } else if (matchesHash("c2f3024fe5fa9ebe45220447b0c69ff1")) {
            configId = 116;
            config.setTraceEnabled(true);
            config.setWifiEnabled(false);
        } else if (matchesHash("fce750d9ff7122dad0ef59783864a473")) {
            // Leaves both network switches at their defaults, unlike the Wi-Fi-disabled series
            // just above.
            configId = 119;
            config.setTraceEnabled(true);
        } else if (matchesHash("d83027babb0a9045bb01fae837173a87")) {
            configId = 123;
            config.setTraceEnabled(true);
            config.setTcpEnabled(true);
            config.setPingEnabled(true);
            config.setSendLogs(true);
        } else {
            // Reached only when no digest matched. It gives apps not on the list a second route by
            // comparing a keyed digest of the package name with a key held in SettingsStore. For
            // example, the package "com.example.app" is hashed as
            // "android.bradania.com.example.app".
            String config_str = "android.bradania." + packageName;
            // The comparison ignores case, so upper- and lower-case hex forms of the same digest
            // both match.
            if (CommonUtils.sha256Hex(config_str).equalsIgnoreCase(SettingsStore.getInstance(context).getConfigKey())) {
                // configId 1000 appears only here, so it marks a config chosen through the stored
                // key rather than through the digest list.
                configId = 1000;
                config.setTraceEnabled(true);
                config.setWifiEnabled(false);
            } else {
                // Global config if package hash is unknown
                configId = defaultConfigId;
                config.enableAll();
                // DNS is cleared after enableAll, so the fallback runs every test except DNS.
                config.setDnsEnabled(false);
            }
        }

        // Applied after branch selection, so this user setting overrides every branch, including
        // enableAll. It can only turn TCP off and never on.
        if (!SettingsStore.getInstance(context).isTcpEnabled()) { // if tcp is disabled in settings.
            config.setTcpEnabled(false);
        }

        // Same one-way override for mobile. With mobile cleared, isWifiOnlyEnabled returns true
        // whichever branch matched.
        if (!SettingsStore.getInstance(context).isMobileEnabled()) { // if mobile test is disabled in settings.
            config.setMobileEnabled(false);
        }
        return config;
    }

    /**
     * Reads the static appHash written by loadConfig. equalsIgnoreCase makes the case of the
     * digest output irrelevant.
     */
    private static boolean matchesHash(String hashString) {
        return appHash.equalsIgnoreCase(hashString);
    }



    /**
     * A mutable holder that loadConfig fills through setters. Its many accessor and check methods
     * all read from the twelve boolean switches and four URLs declared below.
     */
    public static class Config {
        private boolean pingEnabled = false;
        private boolean traceEnabled = false;
        private boolean dnsEnabled = false;
        private boolean tcpEnabled = false;
        private boolean udpEnabled = false;
        /**
         * Has no setter, so only enableAll can make it true. Every branch that skips enableAll
         * yields a Config on which the fullTestEnabled checks return false.
         */
        private boolean fullTestEnabled = false;
        private boolean hdEnabled = false;
        private boolean ipv6Enabled = false;
        private boolean sslEnabled = false;
        private boolean sendLogs = false;
        /**
         * Mobile and Wi-Fi start true while every test switch starts false. A Config left
         * untouched, such as the early return or a bodiless branch, therefore allows both networks
         * but no tests.
         */
        private boolean mobileEnabled = true;
        private boolean wifiEnabled = true;
        /**
         * Defaults used by any branch that does not replace them. loggerUrl and probeLogUrl start
         * with the same value and only diverge when a branch sets one of them.
         */
        private String serversUrl = "https://api.vendor.example/GetServers";
        private String loggerUrl = "https://logger.vendor-api.example";
        private String configUrl = "https://config.vendor-api.example/config-global.json";
        private String probeLogUrl = "https://logger.vendor-api.example";

        /**
         * Sets eight switches, including fullTestEnabled and both network switches, but never HD,
         * IPv6, SSL or sendLogs. It overwrites earlier setter calls, so branches call it first and
         * apply their exceptions afterwards.
         */
        public void enableAll() {
            pingEnabled = true;
            traceEnabled = true;
            dnsEnabled = true;
            tcpEnabled = true;
            udpEnabled = true;
            mobileEnabled = true;
            wifiEnabled = true;
            fullTestEnabled = true;
        }

        public boolean getSendLogs() {
            return sendLogs;
        }

        public void setTraceEnabled(boolean traceEnabled) {
            this.traceEnabled = traceEnabled;
        }

        public void setDnsEnabled(boolean dnsEnabled) {
            this.dnsEnabled = dnsEnabled;
        }

        public void setSslEnabled(boolean sslEnabled) {
            this.sslEnabled = sslEnabled;
        }

        public void setIpv6Enabled(boolean ipv6Enabled) {
            this.ipv6Enabled = ipv6Enabled;
        }

        public void setHdEnabled(boolean hdEnabled) {
            this.hdEnabled = hdEnabled;
        }

        public void setTcpEnabled(boolean tcpEnabled) {
            this.tcpEnabled = tcpEnabled;
        }

        public boolean getIpv6Enabled() {
            return ipv6Enabled;
        }

        public boolean getSslEnabled() {
            return sslEnabled;
        }

        public boolean getTraceEnabled() {
            return traceEnabled;
        }

        public void setPingEnabled(boolean pingEnabled) {
            this.pingEnabled = pingEnabled;
        }

        public boolean getHdEnabled() {
            return hdEnabled;
        }

        public String getProbeLogUrl() {
            return probeLogUrl;
        }

        public String getConfigUrl() {
            return configUrl;
        }

        public String getLoggerUrl() {
            return loggerUrl;
        }

        public String getServersUrl() {
            return serversUrl;
        }

        public boolean getTcpEnabled() {
            return tcpEnabled;
        }

        public void setUdpEnabled(boolean udpEnabled) {
            this.udpEnabled = udpEnabled;
        }

        public void setMobileEnabled(boolean mobileEnabled) {
            this.mobileEnabled = mobileEnabled;
        }

        public void setWifiEnabled(boolean wifiEnabled) {
            this.wifiEnabled = wifiEnabled;
        }

        public void setProbeLogUrl(String probeLogUrl) {
            this.probeLogUrl = probeLogUrl;
        }

        public void setConfigUrl(String configUrl) {
            this.configUrl = configUrl;
        }

        public void setLoggerUrl(String loggerUrl) {
            this.loggerUrl = loggerUrl;
        }

        public void setSendLogs(boolean sendLogs) {
            this.sendLogs = sendLogs;
        }

        public void setServersUrl(String serversUrl) {
            this.serversUrl = serversUrl;
        }

        public boolean getDnsEnabled() {
            return dnsEnabled;
        }

        public boolean getUdpEnabled() {
            return udpEnabled;
        }

        public boolean getMobileEnabled() {
            return mobileEnabled;
        }

        public boolean getWifiEnabled() {
            return wifiEnabled;
        }

        public boolean getPingEnabled() {
            return pingEnabled;
        }

        // Permission checks of the SDK's parts, each read from the switches above.

        public boolean isSpeedTestAllowed() {
            // The speed test check follows the TCP switch, so both a branch clearing TCP and the
            // TCP user setting in SettingsStore turn it off.
            return tcpEnabled;
        }

        public boolean isWifiTestAllowed() {
            return wifiEnabled;
        }

        public boolean hasVoipPermission() {
            // The VoIP check follows the UDP switch alone, so the 105 and 106 branches allow it
            // without enabling the full test set.
            return udpEnabled;
        }

        public boolean hasYoutubePermission() {
            // This check and the ten after it, up to isPermitted, all return fullTestEnabled, so
            // they are true or false together and can only be enabled through enableAll.
            return fullTestEnabled;
        }

        public boolean hasPassivePermission() {
            return fullTestEnabled;
        }

        public boolean isPassivePermitted() {
            return fullTestEnabled;
        }

        public boolean isPassiveWorkerAllowed() {
            return fullTestEnabled;
        }

        public boolean isLogPmPermitted() {
            return fullTestEnabled;
        }

        public boolean hasBackgroundJobPermission() {
            return fullTestEnabled;
        }

        public boolean isConfigPermitted() {
            return fullTestEnabled;
        }

        public boolean hasAlarmPermission() {
            return fullTestEnabled;
        }

        public boolean isAutoPositionEnabled() {
            return fullTestEnabled;
        }

        public boolean isOutdoorEnabled() {
            return fullTestEnabled;
        }

        public boolean isPermitted() {
            return fullTestEnabled;
        }

        public boolean isLoggerPermitted() {
            // Follows sendLogs rather than fullTestEnabled, so a full config is not
            // logger-permitted unless its branch also sets sendLogs.
            return sendLogs;
        }

        /** Configs without the full test set may only run the light probes. */
        public boolean isLowBandwidthTestsOnly() {
            // The exact inverse of getFullTestEnabled. For example, the trace-only configId 127
            // branch returns true here.
            return !fullTestEnabled;
        }

        public boolean isTestsWithWifiConnectionOnly() {
            // This method and isWifiOnlyEnabled return the same value, and isMobileBackupAllowed
            // is their inverse.
            return !mobileEnabled;
        }

        public boolean isWifiOnlyEnabled() {
            return !mobileEnabled;
        }

        public boolean isMobileBackupAllowed() {
            return mobileEnabled;
        }

        public String getDefaultServersUrl() {
            // Returns the same field as getServersUrl, so both reflect any servers URL a branch
            // set.
            return serversUrl;
        }

        public String getServerUrl() {
            // Returns probeLogUrl, not serversUrl, so this is the same value as getProbeLogUrl.
            return probeLogUrl;
        }

        public String getLogServerUrl() {
            // Returns loggerUrl, the same value as getLoggerUrl.
            return loggerUrl;
        }

        public boolean getFullTestEnabled() {
            // True only when the branch that built this Config called enableAll.
            return fullTestEnabled;
        }
    }
}
