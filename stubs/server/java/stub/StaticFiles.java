package stub;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** What the stub server serves besides its API: plain-colour PNGs (covers, banners) and the app's web pages. */
final class StaticFiles {
    private StaticFiles() {
    }

    /** A 60x80 PNG in one colour picked by seed. */
    static byte[] png(int seed) throws IOException {
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[60 * 80];
        Arrays.fill(pixels, 0x404040 | seed & 0xBFBFBF);
        image.setRGB(0, 0, 60, 80, pixels, 0, 60);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** web/<name>.html: a page with its title and a line. */
    static String page(String path) {
        String name = path.substring(4).replace(".html", "");
        String[][] titles = {{"agreement", "用户协议"}, {"privacy", "隐私政策"}, {"fuli", "福利"}, {"gift_code", "获取兑换码"},
                {"shop", "积分商城"}, {"sign", "每日签到"}, {"withdraw", "我要提现"}};
        String title = name;
        for (String[] t : titles) if (t[0].equals(name)) title = t[1];
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + title + "页面</p></body></html>";
    }
}
