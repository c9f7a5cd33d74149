package nl.b3p.pzh.rwbp.export;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.b3p.pzh.rwbp.parse.ShapeParser;

import org.apache.commons.io.FileUtils;

/**
 * Levert de exportmap "filename" onder cachePath als één zip en verwijdert de map daarna, zoals
 * de mail van ExportBouwplannenThread belooft. Alleen voor ingelogde gebruikers (securityfilter).
 */
public class DownloadServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String filename = request.getParameter("filename");
        // uniqueName makes upper-case base 36 names; anything else is no export folder.
        File dir = filename == null || !filename.matches("[0-9A-Z]+") ? null : new File(ExportConfigServlet.getCachePath(), filename);
        // Also catches a name that matches the pattern but whose folder was already downloaded and
        // deleted.
        if (dir == null || !dir.isDirectory()) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "De export is niet (meer) beschikbaar.");
            return;
        }
        // Headers must be set before the first byte reaches the output stream.
        response.setContentType("application/zip");
        // The name passed the pattern, so it holds no quote or path characters.
        response.setHeader("Content-Disposition", "attachment; filename=\"" + filename + ".zip\"");
        ZipOutputStream zip = new ZipOutputStream(response.getOutputStream());
        addToZip(zip, dir, "");
        // Calls finish, not close: this writes the zip directory but leaves closing the response
        // stream to the container.
        zip.finish();
        // Reached only after the whole zip was written. If writing throws, the folder stays in
        // place for another try.
        ShapeParser.deleteDir(dir);
    }

    private void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                // Nested folders become path prefixes, for example "a/b.txt" for file b.txt in
                // subfolder a. Empty subfolders add no entry.
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                // Streams the file into the open entry. The zip stream itself stays open for the
                // next entry.
                FileUtils.copyFile(f, zip);
                zip.closeEntry();
            }
        }
    }
}
