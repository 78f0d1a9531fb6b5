/*
 * Drives each refusal path of the licence processor and checks the exact ProductLicenseException
 * message each one produces. Tests write their resources into a per-test temporary directory,
 * which the context class loader also searches. Certificates are looked up relative to the
 * processor class, so for those a child loader defines a second copy of the processor class with
 * the directory on its path. Private static methods are reached by reflection. After each test the
 * JVM-wide blocked-list reference is cleared and all nodes are stopped, so no test's state reaches
 * the next one.
 */
package org.melvalia.grid.internal.processors.license;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.ignite2.IgniteLogger;
import org.apache.ignite2.Ignition;
import org.apache.ignite2.internal.IgniteVersionUtils;
import org.apache.ignite2.logger.NullLogger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melvalia.grid.configuration.GridGainConfiguration;
import org.melvalia.grid.internal.GridGainPluginProvider;
import org.melvalia.grid.internal.GridTestNodes;
import org.melvalia.grid.product.ProductLicenseException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job 2: each refusal of the licence processor. No certificate, list or licence ships: the tests supply them (a
 * certificate made here, whose key signs nothing), through the context class loader (blocked-licence list, licence
 * providers) and a class loader that defines the processor beside the certificates.
 */
public class GridEntLicenseRefusalTest {
    /** */
    private static final IgniteLogger LOG = new NullLogger();

    /** */
    private static final String PKG = "org/melvalia/grid/internal/processors/license/";

    /** */
    @TempDir
    Path dir;

    /** */
    private ClassLoader ctxLdr0;

    /** */
    @BeforeEach
    public void setContextLoader() throws Exception {
        // The old loader is kept so that restore can put it back. The JUnit thread is reused
        // across tests, and a leaked loader would let later tests find this test's files.
        ctxLdr0 = Thread.currentThread().getContextClassLoader();

        // The previous loader is the parent, so everything that resolved before still resolves.
        // The directory only adds resources to what can be found.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {dir.toUri().toURL()}, ctxLdr0));
    }

    /** */
    @AfterEach
    public void restore() throws Exception {
        Thread.currentThread().setContextClassLoader(ctxLdr0);
        // The reference is static and shared by every processor in the JVM. licenceFileRefusals
        // sets it to an empty set, and it must go back to null for the other tests.
        blockedLicenses().set(null);
        // Also removes any node that a test left running.
        Ignition.stopAll(true);
    }

    /** The processor's list of blocked licences, shared by the processors of the JVM. */
    @SuppressWarnings("unchecked")
    private static AtomicReference<Set<String>> blockedLicenses() throws Exception {
        // The field is static, so f.get(null) reads it without an instance. If the field is
        // renamed, getDeclaredField throws NoSuchFieldException and every test that uses it fails.
        Field f = GridEntLicenseProcessor.class.getDeclaredField("blockedLicensesCtx");

        f.setAccessible(true);

        return (AtomicReference<Set<String>>)f.get(null);
    }

    /** */
    private Path write(String name, String text) throws Exception {
        // The name may contain slashes. For example, PKG + "gg-blocked-licenses.cer" resolves to a
        // nested path, so the parent directories are created first. An existing file is
        // overwritten.
        Path p = dir.resolve(name);

        Files.createDirectories(p.getParent());
        Files.writeString(p, text);

        return p;
    }

    /**
     * @return The processor class defined anew by a loader that finds its certificates in dir.
     */
    private Class<?> processorBesideCertificates() throws Exception {
        // This is the location the compiled processor class came from, so the new loader can
        // define the class again from the same class files.
        URL classes = GridEntLicenseProcessor.class.getProtectionDomain().getCodeSource().getLocation();
        String name = GridEntLicenseProcessor.class.getName();

        // Among the loader's own URLs the temporary directory comes before the classes location.
        // This lets a certificate written beside the package path sit next to the redefined class.
        ClassLoader ldr = new URLClassLoader(new URL[] {dir.toUri().toURL(), classes}, getClass().getClassLoader()) {
            @Override protected Class<?> loadClass(String clsName, boolean resolve) throws ClassNotFoundException {
                // Any class outside the processor's name prefix is delegated as usual, so shared
                // types such as ProductLicenseException stay the ones the test compares against.
                // If that type were redefined, assertInstanceOf would fail. The prefix also covers
                // the processor's nested and anonymous classes.
                if (!clsName.startsWith(name))
                    return super.loadClass(clsName, resolve);

                // Takes the same per-name lock that ClassLoader.loadClass takes. findLoadedClass
                // returns the copy this loader already defined, because defining the same name
                // twice in one loader throws LinkageError.
                synchronized (getClassLoadingLock(clsName)) {
                    Class<?> c = findLoadedClass(clsName);

                    return c != null ? c : findClass(clsName);
                }
            }
        };

        // Passing true runs the static initialiser of the new copy. Its static state is therefore
        // separate from that of the processor class the test loaded.
        return Class.forName(name, true, ldr);
    }

    /** Calls a static method of the processor class and returns the refusal's message. */
    private static String refusal(Class<?> proc, String mtd, Class<?> argCls, Object arg) throws Exception {
        // The declared signature must be (argCls, IgniteLogger) exactly. That is why
        // licenceIntegrityRefusals passes GridLicenseV2.class and not the adapter class it parsed
        // into.
        Method m = proc.getDeclaredMethod(mtd, argCls, IgniteLogger.class);

        m.setAccessible(true);

        // Reflection wraps whatever the method throws in InvocationTargetException. If the method
        // returns normally, assertThrows fails. If the cause is any other type, assertInstanceOf
        // fails.
        InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> m.invoke(null, arg, LOG));

        return assertInstanceOf(ProductLicenseException.class, e.getCause()).getMessage();
    }

    /** */
    private static String blockedList(String ver) {
        // A fresh random id each call, plus the given product version.
        return "<blocked-licenses><product-version>" + ver + "</product-version>" +
            "<ids><id>" + UUID.randomUUID() + "</id></ids><signature>AAAA</signature></blocked-licenses>";
    }

    /** */
    private static String licence(String ver, LocalDate issue, LocalDate expire, String extra) {
        // When issue or expire is null, that element is left out. extra is inserted as raw XML
        // just before the signature.
        return "<gridgain-license><version>" + ver + "</version><id>" + UUID.randomUUID() + "</id><type>ENT</type>" +
            (issue == null ? "" : "<issue-date>" + issue + "</issue-date>") + "<user-org>Test</user-org>" +
            (expire == null ? "" : "<expire-date>" + expire + "</expire-date>") + extra +
            "<signature>AAAA</signature></gridgain-license>";
    }

    /** Refusals of the blocked-licence list, in the order they are checked. */
    @Test
    public void blockedListRefusals() throws Exception {
        // The first three calls use the processor class the test already loaded. Only the last
        // call needs the redefined class, because that step looks for the certificate relative to
        // the processor class.
        Class<?> proc = GridEntLicenseProcessor.class;

        // No-list.xml is never written, so the lookup through the context loader finds nothing.
        assertEquals("Blocked licenses list is missing: no-list.xml",
            refusal(proc, "readBlockedLicensesFromResources", String.class, "no-list.xml"));

        write("junk.xml", "not a list");

        assertEquals("Failed to load or parse list of blocked licenses.",
            refusal(proc, "readBlockedLicensesFromResources", String.class, "junk.xml"));

        // The list carries the running build's version string, and the refusal expected next is
        // the missing certificate. So a list that parses is refused at that later step.
        write("list.xml", blockedList(IgniteVersionUtils.VER_STR));

        assertEquals("License X509 certificate not found: gg-blocked-licenses.cer",
            refusal(proc, "readBlockedLicensesFromResources", String.class, "list.xml"));

        // Written under the package path so it sits in the same resource directory as the
        // redefined processor class.
        write(PKG + "gg-blocked-licenses.cer", "not a certificate");

        assertEquals("Invalid X509 certificate for list of banned licenses.",
            refusal(processorBesideCertificates(), "readBlockedLicensesFromResources", String.class, "list.xml"));
    }

    /** Refusals of a licence's integrity, in the order they are checked. */
    @Test
    public void licenceIntegrityRefusals() throws Exception {
        // Parsed with the processor's own XML mapper into the adapter type, which yields the
        // GridLicenseV2 that verifyLicenseIntegrity declares.
        GridLicenseV2 lic = GridLicenseUtil.createXmlMapper().readValue(
            licence("2.0", LocalDate.now(), null, ""), GridLicenseV2Adapter.class);

        // gglicense.cer is never written, so the integrity check stops at the certificate lookup.
        assertEquals("License X509 certificate not found: gglicense.cer",
            refusal(GridEntLicenseProcessor.class, "verifyLicenseIntegrity", GridLicenseV2.class, lic));
    }

    /** Starts a node with the product provider; returns the refusal's messages. */
    private static String nodeRefusal(GridGainConfiguration ggCfg) {
        // Any exception type is accepted, because the refusal arrives wrapped by node start. The
        // whole chain is then matched as text, including the exception class name.
        Exception e = assertThrows(Exception.class,
            () -> Ignition.start(GridTestNodes.config("lic", ggCfg, new GridGainPluginProvider())));

        String msgs = GridTestNodes.messages(e);

        assertTrue(msgs.contains(ProductLicenseException.class.getName()), msgs);

        return msgs;
    }

    /** Refusals of the licence file, past the blocked-licence list (marked as loaded). */
    @Test
    public void licenceFileRefusals() throws Exception {
        // Because restore sets this back to null, the bypass of list loading holds for this test
        // only.
        blockedLicenses().set(Collections.emptySet());

        // The configuration has no licence URL at all.
        String msgs = nodeRefusal(new GridGainConfiguration());

        assertTrue(msgs.contains("License file URL is not provided and cannot be determined. GridGain " +
            "Enterprise/Ultimate edition requires a license."), msgs);

        Path missing = dir.resolve("none.xml");

        // A plain file path that is never written.
        msgs = nodeRefusal(new GridGainConfiguration().setLicenseUrl(missing.toString()));

        assertTrue(msgs.contains("License file not found: " + missing), msgs);

        Path junk = write("junk-lic.xml", "<gridgain-license><unknown/></gridgain-license>");

        // This case passes a file: URI, while the missing and valid cases pass plain paths. Both
        // forms are accepted as a licence URL.
        msgs = nodeRefusal(new GridGainConfiguration().setLicenseUrl(junk.toUri().toString()));

        assertTrue(msgs.contains("Failed to load or parse license: "), msgs);

        // A well-formed licence, so the next refusal is the missing licence certificate, as in
        // licenceIntegrityRefusals.
        Path lic = write("lic.xml", licence("2.0", LocalDate.now(), null, ""));

        msgs = nodeRefusal(new GridGainConfiguration().setLicenseUrl(lic.toString()));

        assertTrue(msgs.contains("License X509 certificate not found: gglicense.cer"), msgs);
    }
}
