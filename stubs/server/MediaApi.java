// Stand-in for the shop's media host (cdn.shop.example) whose files the H5 pages hand to the media and share plugins:
// /media/<name> serves a generated 64x64 PNG for .png/.jpg names, else the bytes of a small stand-in video.
package server;

import server.StubServer.Req;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class MediaApi {
    static void register() {
        StubServer.on("/media/", MediaApi::file);
    }

    static void file(Req r) throws Exception {
        String name = r.ex.getRequestURI().getPath().substring("/media/".length());
        if (!name.endsWith(".png") && !name.endsWith(".jpg")) {
            r.send(200, "video/mp4", ("stand-in video " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode()));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        r.send(200, "image/png", out.toByteArray());
    }
}
