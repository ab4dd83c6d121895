package com.selvanex.hypernetwork.ads.internal.util;

/**
 * Images the ad frames draw, as base64 PNGs: plain placeholders, one solid shape each.
 */
public class Resources {
    /** Light grey disc behind the close countdown's digits. */
    public static final String closeTimerBgPngBase64 = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAA6ElEQVR4Xu3RawqDMBAAYe9/R8/SgkXBT8RXzG5KBuZPibuzdBg6P8Zx/FzVGdUx6InOfhWXl9RdRXHZm7r7MS6ooQ23cXBNbbmMAyO06TQOitS2QxyQQRt38cNM2rrBDzJq8wofZ9TmBR9m1vYJH2XW9qbiZ/sB0TYdP9sPiLYfEG37B/hDa7b/D/QDgu0HRPsfB7R6xBLfDwhydUBrR9g+4aPM2r7gw4zavMLHGbV5gx9k0tZd/DCDNh7igEhtO42DIrTpMg6sqS23cXANbXiMC97U3UVxWUnd9Souf6Kzq2PQGZ1xhy8LExRM+ivKqgAAAABJRU5ErkJggg==";

    /** Red button with the word CLOSE. */
    public static final String closePngBase64 = "iVBORw0KGgoAAAANSUhEUgAAAEAAAAAgCAYAAACinX6EAAAA3ElEQVR4Xu2QwQnEMAwEU076LyJtXfDDYIaVLV8+uVsJ5uHRRoE9rvP8OHNQuFEFULhRBVC4UQVQuFEFULhRBVBERMM9v4vgcB/l+mQybXiPLAuYHRtdlCFRTnnluuebLku6AHryNKe8copsTjEtYOdwJrvKcM9hnjn6DK8uYHScTKYN/0FeXwB343DHbzL8TAGzHN87TAtoZI8/zUVewSzfO6QLUD8YXZQhUU55vqMs3zssC+hEs9q34S2V515lxvkmp0gX8K9UARRuVAEUblQBFG5UARRuVAEUbtyaS/A0ZO3fTwAAAABJRU5ErkJggg==";

    /** Gold disc: one full rating star. */
    public static final String starPngBase64 = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAASklEQVR4XmNgoAX4v5nhPy6MrhYFoCvGh9H1kqQZqyHoksRgijSjGIIuSAqm3AB0AVIx5S4YHAaQawhcM1UMINUQdL0oAF0xPo0AD48KQUGsz+gAAAAASUVORK5CYII=";

    /** Left half of a gold disc: half a rating star. */
    public static final String halfStarPngBase64 = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAQUlEQVR4XmNgoAX4v5nhPwyjy+EFyBpJNgBdI30NQNc0xAxA14CO0dVjBeiahqABIICukf4GgAC6ZpINgAFSDAAAgOXyO8S5xikAAAAASUVORK5CYII=";

    /** Blue square: the network's logo mark. */
    public static final String logoPngBase64 = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAAM0lEQVR4Xu3OIQEAMAgAQUoQkZ5rNjwBwJx48+oi6/3LYo7tAAAAAAAAAAAAAAAAAAAAGlE05Hk6KR7kAAAAAElFTkSuQmCC";
}
